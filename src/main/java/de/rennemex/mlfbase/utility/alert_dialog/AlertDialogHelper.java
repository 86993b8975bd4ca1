/*
 * Builds and shows Android alert dialogs: a yes/no message box, a password prompt that stays open
 * until a callback accepts the input, a shopping-list item editor, and an image ad. The message,
 * password and shopping-list show methods post their work to a main-looper handler, and they go on
 * only when the Activity behind the Context is not finishing. Results go back through
 * DialogResultListener or ShoppingListChangeItemDialogResultListener with a DialogResult for the
 * button pressed. The ad path reads the cached ad feed and keeps one stored AdvertisingModel per
 * article in the DAO session. It then picks the next due article in rotation, loads its image, and
 * shows the dialog only if the image arrives within the ad's display duration.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.AdvertisingModel;
import de.rennemex.mlfbase.AdvertisingModelDao;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AdsUtils;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LayoutUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.AdsConfig;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.ShoppingListConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogHelper {
    /**
     * Handler bound to the main looper, so posting to it lets callers on any thread build and show
     * dialogs on the UI thread, where Android requires view work to happen.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a light-themed dialog with no listener, so button presses only dismiss it.
     */
    public static void showDialog(final Context ctx, final String title, final String message, final String yesText, final String noText) {
        showDialog(ctx, true, null, title, message, yesText, noText);
    }

    public static void showDialog(final Context ctx, final DialogResultListener _listener, final String title, final String message, final String yesText, final String noText) {
        showDialog(ctx, true, _listener, title, message, yesText, noText);
    }

    /**
     * The dialog is created inside the posted Runnable, so the finishing check in createDialog
     * runs when the UI thread reaches it, not at call time. A null result means ctx is not an
     * Activity or is finishing, and nothing is shown.
     */
    public static void showDialog(final Context ctx, final boolean isThemeHoloLight, final DialogResultListener _listener, final String title, final String message, final String yesText, final String noText) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = createDialog(ctx, isThemeHoloLight, _listener, title, message, yesText, noText);
                if (dialog != null) dialog.show();
            }
        });
    }

    public static AlertDialog createDialog(final Context ctx, final DialogResultListener _listener, final String title, final String message, final String yesText, final String noText) {
        return createDialog(ctx, true, _listener, title, message, yesText, noText);
    }

    /**
     * Returns null unless ctx is an Activity that is not finishing, so callers must check before
     * calling show(). When isThemeHoloLight is true, the Material light alert theme is used; when
     * false, the Context's default dialog theme is used.
     */
    public static AlertDialog createDialog(final Context ctx, final boolean isThemeHoloLight, final DialogResultListener _listener, final String title, final String message, final String yesText, final String noText) {
        AlertDialog alertDialog = null;

        if ((ctx instanceof Activity) && !((Activity) ctx).isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = null;
            if (isThemeHoloLight) {
                alertDialogBuilder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                alertDialogBuilder = new AlertDialog.Builder(ctx);
            }

            if (!TextUtils.isEmpty(message)) {
                // The message goes through HtmlUtil.fromHtml, so it may hold HTML markup; an empty
                // or null message leaves the dialog without a body.
                alertDialogBuilder.setMessage(HtmlUtil.fromHtml(message));
            }

            if (!TextUtils.isEmpty(title)) {
                alertDialogBuilder.setTitle(title);
            }

            // The positive button is always added, and an empty or null yesText falls back to the
            // label "OK". On click it dismisses first, then reports YES to the listener if one was
            // given.
            alertDialogBuilder.setPositiveButton(TextUtils.isEmpty(yesText) ? "OK" : yesText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (_listener != null) _listener.dialogResult(DialogResult.YES);
                        }
                    });

            // The negative button exists only when noText is non-empty, so a one-button dialog can
            // never report NO.
            if (!TextUtils.isEmpty(noText)) {
                alertDialogBuilder.setNegativeButton(noText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (_listener != null) _listener.dialogResult(DialogResult.NO);
                            }
                        });
            }

            alertDialog = alertDialogBuilder.create();
        }

        return alertDialog;
    }

    /**
     * ctx is cast to Activity before posting, so it must be one, and a finishing Activity returns
     * at once. The dialog stays open until the callback returns a result with close set, or until
     * the negative button is pressed.
     */
    public static void showPasswordDialog(final Context ctx, final DialogResultListener _listener, final String title, final String message, final String yesText, final String noText, final DialogResultCallback callback) {
        if (((Activity) ctx).isFinishing()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);

                final EditText input = new EditText(ctx);
                // The password variation masks typed characters. The left padding is 10 units
                // multiplied by the App scale, e.g. 20 px at scale 2.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setTextColor(Color.BLACK);
                input.setHint("Passwort");
                input.requestFocus();
                LayoutUtils.setPadding(input, (int)(10 * App.getInstance().scale), -1, -1, -1);

                if (!TextUtils.isEmpty(message)) {
                    alertDialogBuilder.setMessage(HtmlUtil.fromHtml(message));
                }

                if (!TextUtils.isEmpty(title)) {
                    alertDialogBuilder.setTitle(title);
                }

                alertDialogBuilder.setView(input);
                // the click is handled in the show listener so the dialog can stay open
                alertDialogBuilder.setPositiveButton(TextUtils.isEmpty(yesText) ? "OK" : yesText, (di, i) -> {
                });

                if (!TextUtils.isEmpty(noText)) {
                    alertDialogBuilder.setNegativeButton(noText, (di, i) -> {
                        di.dismiss();
                        if (_listener != null) _listener.dialogResult(DialogResult.NO);
                    });
                }

                // Not cancelable, so back or a touch outside cannot close it; only the buttons
                // can, and the positive one only when the callback allows.
                alertDialogBuilder.setCancelable(false);
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface di) {
                        // The button exists only once the dialog is shown, which is why its real
                        // click handler is attached here. A listener set directly on the view
                        // replaces the builder's handling, which would dismiss the dialog.
                        final Button button = ((AlertDialog) di).getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(view -> {
                            // With no callback, the positive button does nothing and the dialog
                            // stays open.
                            if (callback != null) {
                                TextDialogResult textDialogResult = callback.result(input.getText().toString());

                                // When close is true, the dialog is dismissed and reports YES.
                                // Otherwise it stays up, may swap in a new message and button
                                // label from the result, and clears the field when refreshInput is
                                // set, e.g. after a rejected password.
                                if (textDialogResult.close) {
                                    dialog.dismiss();
                                    if (_listener != null) _listener.dialogResult(DialogResult.YES);
                                } else {
                                    if (!TextUtils.isEmpty(textDialogResult.message)) {
                                        dialog.setMessage(textDialogResult.message);
                                    }
                                    if (!TextUtils.isEmpty(textDialogResult.yes)) {
                                        button.setText(textDialogResult.yes);
                                    }

                                    if (textDialogResult.refreshInput) {
                                        input.setText("");
                                    }
                                }
                            }
                        });
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Same preconditions as the password dialog. Both config objects are built on the calling
     * thread before posting, and are read inside the Runnable for captions, colours and button
     * texts.
     */
    public static void showShoppingListChangeItemDialog(final Context ctx, final ShoppingListChangeItemDialogResultListener _listener, final String featureName, final String pName, final String pQuantity) {
        if (((Activity) ctx).isFinishing()) {
            return;
        }

        final ShoppingListConfig config = new ShoppingListConfig(featureName);
        final AppConfig appConfig = new AppConfig();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);

                LayoutInflater inflater = LayoutInflater.from(ctx);
                View view = inflater.inflate(R.layout.fragment_shoppinglist_dialog_change_quantity, null);
                TextView nameCaption = view.findViewById(R.id.name_caption);
                final EditText name = view.findViewById(R.id.name);

                TextView quantityCaption = view.findViewById(R.id.quantity_caption);
                final EditText quantity = view.findViewById(R.id.quantity);

                nameCaption.setText(config.getDetailsDescriptionText());
                nameCaption.setTextColor(appConfig.getFontColor());
                name.setText(pName);
                name.setTextColor(appConfig.getFontColor2());
                name.setSingleLine();

                quantityCaption.setText(config.getDetailsQuantityText());
                quantityCaption.setTextColor(appConfig.getFontColor());
                quantity.setText(pQuantity);
                quantity.setTextColor(appConfig.getFontColor2());
                quantity.setSingleLine();

                alertDialogBuilder.setView(view);
                // Null listeners still create the three buttons; their placeholder labels and
                // their behaviour are replaced in onShow below.
                alertDialogBuilder.setPositiveButton("ACCEPT", null);
                alertDialogBuilder.setNegativeButton("CANCEL", null);
                alertDialogBuilder.setNeutralButton("DELETE", null);

                final AlertDialog dialog = alertDialogBuilder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface di) {
                        AlertDialog alertDialog = (AlertDialog) di;

                        Button deleteButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                        deleteButton.setText(appConfig.getDeleteButtonText());
                        deleteButton.setTextColor(appConfig.getDeleteButtonFontColor());
                        deleteButton.setBackgroundColor(appConfig.getDeleteButtonBackColor());
                        // Each button dismisses the dialog and passes the current name and
                        // quantity text with its outcome. DELETE reports CANCEL, cancel reports NO
                        // and ok reports YES, so listeners recognise a delete by CANCEL.
                        deleteButton.setOnClickListener(buttonView -> {
                            dialog.dismiss();
                            if (_listener != null) _listener.dialogResult(new ShoppingListChangeItemDialogResult(name.getText().toString(), quantity.getText().toString(), DialogResult.CANCEL));
                        });

                        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        cancelButton.setText(appConfig.getCancelButtonText());
                        cancelButton.setTextColor(appConfig.getButtonFontColor());
                        cancelButton.setOnClickListener(buttonView -> {
                            dialog.dismiss();
                            if (_listener != null) _listener.dialogResult(new ShoppingListChangeItemDialogResult(name.getText().toString(), quantity.getText().toString(), DialogResult.NO));
                        });

                        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        okButton.setText(appConfig.getOkButtonText());
                        okButton.setTextColor(appConfig.getButtonFontColor());
                        okButton.setOnClickListener(buttonView -> {
                            dialog.dismiss();
                            if (_listener != null) _listener.dialogResult(new ShoppingListChangeItemDialogResult(name.getText().toString(), quantity.getText().toString(), DialogResult.YES));
                        });
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Runs on the calling thread without posting to the handler. It returns without showing
     * anything when the Activity is finishing, the module has no enabled ad feature name, the ads
     * config is disabled, or the cached feed is empty.
     */
    public static void showAdsModule(final Context ctx, final String featureName) {
        if (((Activity) ctx).isFinishing()) {
            return;
        }

        ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(featureName);
        if (!configModuleWrapper.Exists() || !configModuleWrapper.isAdEnabled() || TextUtils.isEmpty(configModuleWrapper.getAdFeatureName())) {
            return;
        }

        final String adFeatureName = configModuleWrapper.getAdFeatureName();

        AdsConfig adsConfig = new AdsConfig(adFeatureName);

        if (!adsConfig.isEnabled()) {
            return;
        }

        JsonArray adsFeatures = CacheUtil.getFeatureOrNull(Feature.Ads, adFeatureName);
        if (CollectionUtils.isEmpty(adsFeatures)) {
            return;
        }

        Logger.LogDebug("-------------- " + adFeatureName + " -----------------");
        // Filters the feed by the fields named ValidFromField and ValidUntilField; if nothing
        // remains, no ad is shown.
        adsFeatures = JsonUtils.cleanUpExpiredItems(adsFeatures, adFeatureName, "ValidFromField", "ValidUntilField");

        if (CollectionUtils.isEmpty(adsFeatures)) {
            return;
        }

        // Sort field and order come from the ads config, and the resulting order sets the rotation
        // sequence used below.
        adsFeatures = JsonUtils.sort(adsFeatures, adsConfig.getSortField(), false, adsConfig.isSortOrderAsc());

        // Collects article numbers in sorted feed order; an item without ArticleNumber contributes
        // an empty string.
        List<String> articleNumberList = new ArrayList<>();
        for (int i = 0; i < adsFeatures.size(); i++) {
            String articleNumber = JsonUtils.getString(adsFeatures, i, "ArticleNumber", "");
            articleNumberList.add(articleNumber);
        }

        // Deletes stored models for this ad feature whose article is no longer in the feed, so
        // stale articles cannot be picked. Any failure in this step is ignored and the method
        // carries on.
        try {
            // clean up
            List<AdvertisingModel> advertisingModels = App.getInstance().getDaoSession().getAdvertisingModelDao().queryBuilder()
                    .where(AdvertisingModelDao.Properties.FeatureName.eq(adFeatureName))
                    .list();

            List<Long> deleteItems = new ArrayList<>();
            for (AdvertisingModel item : advertisingModels) {
                if (!articleNumberList.contains(item.getArticleNumber())) {
                    deleteItems.add(item.getId());
                }
            }

            if (deleteItems.size() > 0) {
                App.getInstance().getDaoSession().getAdvertisingModelDao().deleteByKeyInTx(deleteItems);
            }
        } catch (Exception ex) {
            ;
        }

        // insert a model for every article that has none yet
        for (String articleNumber : articleNumberList) {
            // When no row exists, get(0) on the empty list throws, and the catch inserts a new
            // model with NextDisplay 0 that is not last displayed, which makes a new article due
            // at once.
            try {
                List<AdvertisingModel> advertisingModels = App.getInstance().getDaoSession().getAdvertisingModelDao().queryBuilder()
                        .where(AdvertisingModelDao.Properties.FeatureName.eq(adFeatureName))
                        .where(AdvertisingModelDao.Properties.ArticleNumber.eq(articleNumber))
                        .list();

                AdvertisingModel advertisingModel = advertisingModels.get(0);
                String id = advertisingModel.getArticleNumber();
            } catch (Exception ex) {
                AdvertisingModel advertisingModel = new AdvertisingModel();
                advertisingModel.setFeatureName(adFeatureName);
                advertisingModel.setArticleNumber(articleNumber);
                advertisingModel.setNextDisplay(0L);
                advertisingModel.setIsLastDisplayed(false);
                App.getInstance().getDaoSession().getAdvertisingModelDao().insert(advertisingModel);
            }
        }

        // Loads the models whose NextDisplay lies before now. A failed query leaves the list
        // empty, which ends the method just below.
        List<AdvertisingModel> advertisingModels = new ArrayList<>();
        try {
            advertisingModels = App.getInstance().getDaoSession().getAdvertisingModelDao().queryBuilder()
                    .where(AdvertisingModelDao.Properties.FeatureName.eq(adFeatureName))
                    .where(AdvertisingModelDao.Properties.NextDisplay.lt(System.currentTimeMillis()))
                    .list();
        } catch (Exception ex) {
        }

        if (advertisingModels.size() == 0) {
            return;
        }

        String newArticleNumber = null;
        // A single due article is shown directly, without the rotation.
        if (advertisingModels.size() == 1) {
            newArticleNumber = advertisingModels.get(0).getArticleNumber();
        } else {
            // pick the article following the last displayed one
            AdvertisingModel lastDisplayed = null;
            for (AdvertisingModel item : advertisingModels) {
                if (item.getIsLastDisplayed()) {
                    lastDisplayed = item;
                    break;
                }
            }

            // With no model flagged as last displayed, the last model of the query result serves
            // as the starting point.
            String lastArticleNumber = null;
            if (lastDisplayed == null) {
                AdvertisingModel last = advertisingModels.get(advertisingModels.size() - 1);
                lastArticleNumber = last.getArticleNumber();
            } else {
                lastArticleNumber = lastDisplayed.getArticleNumber();
            }

            List<String> availableNumbers = new ArrayList<>();
            for (AdvertisingModel item : advertisingModels) {
                availableNumbers.add(item.getArticleNumber());
            }

            // Drops feed articles that are not due. The i-- after remove keeps the index on the
            // element that shifted into slot i, so none is skipped.
            for (int i = 0; i < articleNumberList.size(); i++) {
                if (!availableNumbers.contains(articleNumberList.get(i))) {
                    articleNumberList.remove(i);
                    i--;
                }
            }

            // Picks the article after the last displayed one and wraps to the first. Example: feed
            // [A,B,C,D] with B, C and D due becomes [B,C,D]; last C gives D, and last D wraps to
            // B.
            for (int i = 0; i < articleNumberList.size(); i++) {
                if (lastArticleNumber.equals(articleNumberList.get(i))) {
                    if (i < articleNumberList.size() - 1) {
                        newArticleNumber = articleNumberList.get(i + 1);
                    } else {
                        newArticleNumber = articleNumberList.get(0);
                    }

                    break;
                }
            }
        }

        Logger.LogDebug("----- Selected: " + newArticleNumber + " from " + advertisingModels.size());

        // The chosen article's feed item supplies the image name from the configured field;
        // without one, no ad is shown.
        JsonObject item = JsonUtils.findItemByArticleNumber(adsFeatures, newArticleNumber);
        String imageName = JsonUtils.getString(item, adsConfig.getImageField());

        if (TextUtils.isEmpty(imageName)) {
            return;
        }

        // The image URL is requested at the device's display width and height.
        String imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(adsConfig.getImageService(), imageName, App.getInstance().DisplayWidth, App.getInstance().DisplayHeight);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.ads_dialog, null);
        alertDialogBuilder.setView(view);

        RelativeLayout container = view.findViewById(R.id.container);
        TextView title = view.findViewById(R.id.title);
        ImageView image = view.findViewById(R.id.image);
        Button close = view.findViewById(R.id.close);

        container.setBackgroundColor(adsConfig.getBackColor());
        title.setText(adsConfig.getTitle());
        title.setTextColor(adsConfig.getTitleFontColor());
        close.setText(adsConfig.getCloseButtonText());
        close.setTextColor(adsConfig.getCloseButtonFontColor());

        // Pause and duration come from the item's configured fields. A missing or non-numeric
        // value keeps the defaults of 30 minutes and 5 seconds.
        int pauseInMin = 30;
        try {
            pauseInMin = Integer.parseInt(JsonUtils.getString(item, adsConfig.getPauseInMinField()));
        } catch (Exception ex) {
        }

        int durationInSec = 5;
        try {
            durationInSec = Integer.parseInt(JsonUtils.getString(item, adsConfig.getDurationInSecField()));
        } catch (Exception ex) {
        }

        // Start time for the load deadline checked in onLoadingComplete.
        long timeStart = System.currentTimeMillis();

        Logger.LogDebug("----- Loading Image: " + imageName);

        // Effectively final copies, so the anonymous listener and lambdas below can capture them.
        int finalDurationInSec = durationInSec;
        String finalNewArticleNumber = newArticleNumber;
        int finalPauseInMin = pauseInMin;
        PEImageLoader.getInstance().displayImage(imageUrl, image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            // A failed or cancelled load shows nothing and leaves the model unchanged, so the
            // article stays due for the next call.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // only show the ad if the image arrived within its display duration
                if (System.currentTimeMillis() - timeStart < finalDurationInSec * 1000 && !((Activity) ctx).isFinishing()) {
                    // Example: with durationInSec 5, an image that loads after 5000 ms or more is
                    // dropped, and an ad that is shown is dismissed 5000 ms after it appears.
                    AlertDialog dialog = alertDialogBuilder.create();
                    // The transparent window background leaves only the inflated layout, with its
                    // configured back colour, visible.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.show();

                    close.setOnClickListener(v -> dialog.dismiss());

                    // Auto-dismisses after the display duration, skipped if the user already
                    // closed it or the Activity is finishing.
                    mHandler.postDelayed(() -> {
                        if (!((Activity) ctx).isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }, finalDurationInSec * 1000);

                    Logger.LogDebug("----- Update " + finalNewArticleNumber + ", pauseInMin: " + finalPauseInMin);
                    // Records the display for this article, with its pause, through AdsUtils and
                    // tracks the view; both happen only when the ad was actually shown.
                    AdsUtils.updateAdvertisingModel(adFeatureName, finalNewArticleNumber, finalPauseInMin);
                    trackViewGA(adFeatureName, finalNewArticleNumber);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Reports the ad view using the ad feature's analytics title for both first arguments and a
     * label of its title and article number, e.g. "Title (4711)".
     */
    private static void trackViewGA(String adFeatureName, String articleNumber) {
        ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(adFeatureName);
        GA.trackView(configModuleWrapper.getTitleAnalytics(), configModuleWrapper.getTitleAnalytics(), String.format("%s (%s)", configModuleWrapper.getTitle(), articleNumber));
    }
}
