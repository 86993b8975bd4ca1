/*
 * Static helpers that find drawables by resource name, scale and show bitmaps, and colour action
 * bars, list rows and menu items from the App module's colours. Colours are read from AppConfig or
 * PEConfigReader at each call, so the config must be loaded before these run. Tinting always
 * mutates the drawable first, so the colour stays on that instance.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.config.AppConfig;

/**
 * Drawables looked up by name, bitmap sizing, and the App module's navigation bar colours applied
 * to action bars and menus.
 */
public class DrawableUtil {

    /**
     * The launcher icon, also used as the small icon of the foreground service notification.
     */
    public static int getAppIconResourceId() {
        return R.drawable.ic_launcher;
    }

    /**
     * Colours the support action bar (NavBarBackColor, NavBarFontColor for title and up arrow) and
     * shows the up arrow. Does nothing while the activity has no support action bar.
     */
    public static void setActionbarStyles(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // A new AppConfig reads the colours at call time.
        AppConfig appConfig = new AppConfig();
        actionBar.setBackgroundDrawable(new ColorDrawable(appConfig.getNavBarBackColor()));
        // The AppCompat back arrow is tinted before use, so the up arrow matches the title colour.
        Drawable upArrow = ContextCompat.getDrawable(activity, R.drawable.abc_ic_ab_back_material);
        applyColorFilter(upArrow, appConfig.getNavBarFontColor());
        actionBar.setHomeAsUpIndicator(upArrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title colour changes only when the view with id action_bar is a Toolbar; otherwise
        // the title keeps its theme colour.
        View bar = activity.findViewById(R.id.action_bar);
        if (bar instanceof Toolbar) {
            ((Toolbar) bar).setTitleTextColor(appConfig.getNavBarFontColor());
        }
    }

    /** The id of the app drawable with that name, 0 when there is none. */
    public static int getDrawableIntByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier looks the name up at run time and returns 0 when no drawable has it.
        return App.getInstance().getResources().getIdentifier(name, "drawable", App.getInstance().getPackageName());
    }

    /** The app drawable with that name, null when there is none. */
    public static Drawable getDrawable(String name) {
        int resId = getDrawableIntByName(name);
        // Checking for 0 first avoids asking for an invalid id, which makes Resources throw
        // NotFoundException.
        return resId == 0 ? null : getDrawable(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(App.getInstance(), resId);
    }

    /** Tints the drawable (mutated, so other users of the same resource keep their colour). */
    public static void applyColorFilter(Drawable drawable, int color) {
        // SRC_ATOP paints the colour over the drawable's opaque pixels and keeps its transparent
        // ones.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /** The bitmap scaled to the width, keeping its aspect ratio. */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int width) {
        // The float division keeps the ratio: a 200 by 100 bitmap resized to width 50 gets height
        // 25, where integer division would give 0.
        int height = Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Shows the bitmap as the image of an ImageView, as the background of any other view. */
    public static void setImageFromBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            // As a background, the bitmap stretches to fill the view.
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    /** Colours the main and sub text of a list row with the App module's FontColor and FontColor2, when configured. */
    public static void processTableItemsTextColor(View row) {
        // The App module must be loaded; a missing colour key leaves the layout's own colour.
        ConfigModule appModule = PEConfigReader.getAppModule();
        View mainText = row.findViewById(R.id.mainText);
        if (mainText instanceof TextView && appModule.hasKey("FontColor")) {
            ((TextView) mainText).setTextColor(appModule.getColorAsInt("FontColor"));
        }
        View subText = row.findViewById(R.id.subText);
        if (subText instanceof TextView && appModule.hasKey("FontColor2")) {
            ((TextView) subText).setTextColor(appModule.getColorAsInt("FontColor2"));
        }
    }

    /** Every item in the navigation bar font colour: the icon when it has one, else the title. */
    public static void setMenuItemsColor(Menu menu) {
        // Only items directly in this menu are coloured, not those inside submenus.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                setMenuItemColor(item);
            } else {
                setMenuItemColoredText(item, AppConfig.navBarFontColor());
            }
        }
    }

    public static void setMenuItemColor(MenuItem item) {
        setMenuItemColor(item, PorterDuff.Mode.SRC_ATOP);
    }

    /** Tints the item's icon, if it has one, in the navigation bar font colour. */
    public static void setMenuItemColor(MenuItem item, PorterDuff.Mode mode) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate keeps the tint off other users of the same icon, and setting the icon again
            // makes the item show it.
            icon.mutate().setColorFilter(AppConfig.navBarFontColor(), mode);
            item.setIcon(icon);
        }
    }

    public static void setMenuItemColorModeSrcIn(MenuItem item) {
        // The two modes differ only for a translucent colour: SRC_ATOP lets the icon's own colours
        // show through, while SRC_IN gives the icon the colour's transparency.
        setMenuItemColor(item, PorterDuff.Mode.SRC_IN);
    }

    public static void setMenuItemColoredText(MenuItem item, int color) {
        SpannableString title = new SpannableString(item.getTitle());
        // The span covers the whole title, and INCLUSIVE_INCLUSIVE also colours text later
        // inserted at either end.
        title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(title);
    }
}
