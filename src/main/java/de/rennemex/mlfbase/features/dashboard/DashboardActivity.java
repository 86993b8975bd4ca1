/*
 * Runs the app's main dashboard screen. On creation it forwards a launch that asks for a dialog to
 * either a chat detail or an access-checked feature screen, builds the toolbar and slide-in drawer
 * from module configuration, and starts analytics. Each onStart replaces the banner and dashboard
 * fragments. Otto bus subscribers handle module data loads, connectivity, bluetooth and GPS
 * changes by hiding the progress indicator, reinitializing the banner, reloading data through
 * PEDataService or rebuilding the dashboard fragment. progressDialog is shared state:
 * callServiceShowProgress creates and shows it, and the load listener, onRestart and onDestroy
 * hide it and set it back to null.
 */
package de.rennemex.mlfbase.features.dashboard;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.BluetoothStateChangedEvent;
import de.rennemex.mlfbase.bus.events.GpsLocationChangedEvent;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.features.dashboard.fragments.DashboardFragment;
import de.rennemex.mlfbase.features.slideInMenu.adapter.NavDrawerItem;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.config.DashboardConfig;
import de.rennemex.mlfbase.utility.config.SlideInMenuConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseAppCompatActivity {

    /**
     * Built in initToolbarIcons; the drawer listener swaps the home indicator between this icon
     * and naviUpIcon as the drawer closes and opens.
     */
    private Drawable hamburgerIcon;
    private Drawable naviUpIcon;
    /**
     * Each drawer menu item gets its index in this list as its item id, so a click looks the entry
     * up again by that id.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;
    private DrawerLayout drawerLayout;
    /**
     * Null whenever no progress indicator is showing; every place that hides it also clears it.
     */
    private ProgressBarHandler progressDialog;
    /**
     * Carries the kiosk prefix in kiosk mode and is used to skip reopening the dashboard itself,
     * to match banner load events and as the MODULENAME sent to the data service.
     */
    private String dashboardFeatureName = Feature.Dashboard.name();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Logs every extra of the launching intent at debug level.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Logger.LogDebug("Key: " + key + " Value: " + getIntent().getExtras().get(key));
            }
        }

        // Must be set before the caller check below, which compares the caller name against this
        // value.
        dashboardFeatureName = App.getInstance().kioskModeActive
                ? PEConfigReader.addKioskPrefix(Feature.Dashboard.name()) : Feature.Dashboard.name();

        if (getIntent().getExtras() != null) {
            //Checks if the dialog should be shown
            if (getIntent().getBooleanExtra("SHOW_DIALOG", false)) {
                // if it's a chat, open chat detail, not a feature view
                if (getIntent().getBooleanExtra("IS_CHAT", false) && ChatPrefs.getInstance().isLogged()) {
                    Intent chatIntent = new Intent(this, ChatsDetailActivity.class);
                    chatIntent.putExtra("ARTICLENUMBER", getIntent().getStringExtra("ARTICLENUMBER"));
                    startActivity(chatIntent);
                } else { // start a feature view
                    AccessControlHelper helper = new AccessControlHelper();
                    // gets the CALLER and ARTICLENUMBER and starts the Activity
                    String callerFeatureName = getIntent().getStringExtra("CALLER_FEATURENAME");
                    String articleNumber = getIntent().getStringExtra("ARTICLENUMBER");

                    // start the caller only if it is not the dashboard itself
                    if (!this.dashboardFeatureName.equals(callerFeatureName)) {
                        helper.startActivityWithCheckedAccess(this, callerFeatureName, articleNumber);
                    }
                }
            }
        }


        drawerLayout = findViewById(R.id.drawer_layout);
        // The item list must exist before setHomeButtonStyles and addMenuItemsToMenuDrawer, which
        // both read it.
        navDrawerItems = getNavDrawerItems();
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // The toolbar's navigation button toggles the left drawer.
        toolbar.setNavigationOnClickListener(view -> {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Only open and close matter here: they swap the home indicator icon, and slide and state
        // changes are ignored.
        DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
            public void onDrawerClosed(View view) {
                getSupportActionBar().setHomeAsUpIndicator(hamburgerIcon);
            }

            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setHomeAsUpIndicator(naviUpIcon);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //NA
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                //NA
            }
        };
        drawerLayout.addDrawerListener(mDrawerListener);

        // Icons are created before setHomeButtonStyles, which sets hamburgerIcon as the indicator.
        initToolbarIcons();

        setActionbarTitleOrImage();
        DrawableUtil.setActionbarStyles(this);
        setHomeButtonStyles();
        addMenuItemsToMenuDrawer();

        // Any exception during analytics setup or tracking is only logged, so the dashboard still
        // opens.
        try {
            // GA is initialized when the analytics setting is on (default true) and either the
            // device is not a test device (default false) or IsSuperstore is set; for example, an
            // enabled test device without IsSuperstore skips initialization, yet the tracking
            // calls below still run.
            if (App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey, true)
                    && (!App.preferences.getBoolean(App.TestDeviceEnabledKey, false) || App.getInstance().IsSuperstore)) {
                GA.initializeGa(PEConfigReader.getModule(Feature.GoogleAnalytics).getString("TrackingId"));
            }
            GA.screenName = DashboardConfig.getTitleAnalytics();
            GA.featureTitle = DashboardConfig.getTitleAnalytics();
            GA.screenTitle = DashboardConfig.getTitleAnalytics();
            GA.trackView(GA.screenName, GA.featureTitle, GA.screenTitle);
            // StartTime defaults to 0 when the launching intent has no such extra.
            GA.trackTime(GA.screenName, GA.featureTitle, getIntent().getLongExtra("StartTime", 0));

            // An offline start is tracked as a connection error event instead of a dashboard open
            // event.
            if (!NetworkStateUtil.isOnline(this)) {
                GA.trackEvent(MLFGaIntStrings.ErrorCategory, MLFGaIntStrings.ErrorActionConnect, MLFGaIntStrings.ErrorNoConnection);
            } else {
                GA.trackEvent(DashboardConfig.getTitleAnalytics(), MLFGaIntStrings.DashboardMenu_Open_Action, DashboardConfig.getTitleAnalytics());
            }
        } catch (Exception e) {
            Logger.LogError("Activate Google Analytics: " + e.getMessage());
        }
    }

    private void showSettingsDialog() {
        // Positive button opens this app's system settings; negative button cancels and finishes
        // the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(R.string.permissions_denied_toast_text)
                .setMessage(R.string.permission_fine_location_rationale_message);
        builder.setPositiveButton(R.string.permission_open_settings, (dialog, which) -> {
            dialog.cancel();
            openSettings();
        })
                .setNegativeButton(R.string.permission_ok, (dialog, which) -> {
                    dialog.cancel();
                    finish();
                })
                .show();
    }

    //Opens up the System Settings View for the App
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI makes the settings screen show the details page of this app.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The result comes back through appSettingsLauncher, which hands it to onActivityResult.
        appSettingsLauncher.launch(intent);
    }

    private void displayView(String name) {
        AccessControlHelper helper = new AccessControlHelper();
        helper.startActivityWithCheckedAccess(this, name);
    }

    /**
     * When the back-button get pressed, it fires the installed home-screen
     */
    @Override
    public void onBackPressed() {
        // The back key closes an open drawer first; otherwise it brings up the home screen instead
        // of finishing this activity.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
    }

    /**
     * Tracks the dashboard view again and dismisses a pending progress dialog
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        GA.trackView(DashboardConfig.getTitleAnalytics(),
                DashboardConfig.getTitleAnalytics(), DashboardConfig.getTitleAnalytics());

        // Clearing the field lets a later callServiceShowProgress create a new indicator.
        if (null != this.progressDialog) {
            this.progressDialog.hide();
            this.progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        //Reinitializes the banner once a content group is set
        if (!TextUtils.isEmpty(ContentGroup.getInstance().getGroup())) {
            BannerFragment.getInstance().initialize();
            PushUtils.startPushBroadcast(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != this.progressDialog) {
            this.progressDialog.hide();
            this.progressDialog = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from another screen replaces both fragments again.
        start();
    }

    private void start() {
        replaceBannerFragment();
        replaceDashboardFragment();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Routes every title change, including the empty title set for image titles, to the
        // support action bar.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Hides the progress and refreshes the banner when the dashboard's banner data has loaded
     */
    @Subscribe
    public void moduleDataLoadListener(final ModuleDataLoadEvent event) {

        // Bus events may be posted from a background thread, so the view and fragment work is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A load without a model is treated as finished: the indicator is hidden and
                // nothing else changes.
                if (null == event.model) {
                    if (null != DashboardActivity.this.progressDialog) {
                        DashboardActivity.this.progressDialog.hide();
                        DashboardActivity.this.progressDialog = null;
                    }
                    return;
                }

                // Only AppBanner data for this dashboard's feature name, kiosk prefix included,
                // hides the indicator; other loads leave it showing.
                if (event.model.getCategory().equals("AppBanner")) {
                    if (event.model.getFeatureName().equals(DashboardActivity.this.dashboardFeatureName)) {

                        if (null != DashboardActivity.this.progressDialog) {
                            DashboardActivity.this.progressDialog.hide();
                            DashboardActivity.this.progressDialog = null;
                        }

                        // Reinitialize the banner with the new data
                        BannerFragment.getInstance().initialize();
                        PushUtils.startPushBroadcast(DashboardActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Shows the configured dashboard title text or title image in the action bar
     */
    private void setActionbarTitleOrImage() {
        // A title text wins over a title image when both are configured; with neither, the action
        // bar is left unchanged.
        if (!TextUtils.isEmpty(DashboardConfig.getTitleText())) {
            setTitle(DashboardConfig.getTitleText());


            Toolbar toolbar = findViewById(R.id.toolbar);

            //Set Toolbar styles dynamic
            if (toolbar != null) {
                // Title and background colors come from the App module's navigation bar settings.
                toolbar.setTitleTextColor(PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarFontColor"));
                toolbar.setBackgroundColor(PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarBackColor"));
            }
        } else if (!TextUtils.isEmpty(DashboardConfig.getTitleImage())) {
            getSupportActionBar().setCustomView(R.layout.actionbar_dashboard);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            ImageView view = findViewById(R.id.dashboard_actionbar_image);
            // If the image name cannot be resolved, the stack trace is printed and the title is
            // left as it was.
            try {
                view.setImageResource(DrawableUtil.getDrawableIntByName(DashboardConfig.getTitleImage()));
                setTitle("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the first TextView child of the toolbar whose text equals the toolbar title and widens
     * it to the display width with centered gravity; returns null when no child matches, and
     * returns the view unchanged when its layout params are not Toolbar.LayoutParams.
     */
    public static TextView setToolbarTextLayout(Toolbar toolbar) {
        // First find the TextView showing the toolbar title
        TextView drawerTextView = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof TextView) {
                if (((TextView) v).getText().equals(toolbar.getTitle())) {
                    //We found what we are looking for
                    drawerTextView = (TextView) v;
                    break;
                }
            }
        }

        // Now we need to center the title
        if (null != drawerTextView) {
            if (drawerTextView.getLayoutParams() instanceof Toolbar.LayoutParams) {
                Toolbar.LayoutParams lay = (Toolbar.LayoutParams) drawerTextView.getLayoutParams();
                lay.gravity = Gravity.CENTER_HORIZONTAL;
                lay.width = App.getInstance().DisplayWidth;
                drawerTextView.setLayoutParams(lay);
                drawerTextView.setGravity(Gravity.CENTER);
            }
        }
        return drawerTextView;
    }

    private void replaceBannerFragment() {
        // commitAllowingStateLoss lets the swap run even after the activity's state is saved, such
        // as from a bus event, at the risk that the change is not restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_banner_placeholder, BannerFragment.getInstance()).commitAllowingStateLoss();
    }

    private void replaceDashboardFragment() {
        // The static fragment field is cleared before getInstance supplies the fragment that is
        // placed.
        DashboardFragment.fragment = null;
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_frame_dashboardplaceholder, DashboardFragment.getInstance()).commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no option items from this activity.
        return true;
    }

    /**
     * Restarts the data service to reload the dashboard module data and shows a progress indicator
     */
    public void callServiceShowProgress() {
        Intent serviceIntent = new Intent(this, PEDataService.class);
        serviceIntent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        // MODULENAME may carry the kiosk prefix while MODULETYPE is always the plain Dashboard
        // type.
        serviceIntent.putExtra("MODULENAME", dashboardFeatureName);
        serviceIntent.putExtra("MODULETYPE", Feature.Dashboard.name());

        // Show progress, in the indicator of an earlier call while that one still shows
        if (null == this.progressDialog) {
            this.progressDialog = new ProgressBarHandler(this);
        }
        this.progressDialog.show();

        // Reload data
        stopService(serviceIntent);
        startService(serviceIntent);
    }


    //INIT TOOLBAR ITEMS AND STYLES
    private void initToolbarIcons() {
        // Display scale 3 or less picks the 24dp menu icon, anything larger the 36dp one; for
        // example, scale 4 gives 36dp.
        this.hamburgerIcon = ContextCompat.getDrawable(this, App.getInstance().scale <= 3 ? R.drawable.ic_menu_white_24dp : R.drawable.ic_menu_white_36dp);
        DrawableUtil.applyColorFilter(this.hamburgerIcon, PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));
        this.naviUpIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        DrawableUtil.applyColorFilter(this.naviUpIcon, PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));
    }

    private void setHomeButtonStyles() {
        // The hamburger is shown only when the slide-in menu is enabled and has at least one item;
        // otherwise the home button is hidden and the drawer is locked closed.
        if (SlideInMenuConfig.getEnabled() && navDrawerItems.size() > 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(hamburgerIcon);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setIcon(new ColorDrawable(Color.TRANSPARENT));
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void addMenuItemsToMenuDrawer() {


        NavigationView navDrawer = findViewById(R.id.navigation);
        Menu navMenu = navDrawer.getMenu();
        for (int i = 0; i < navDrawerItems.size(); ++i) {
            // Item id and order are both the list index, so the listener maps the clicked item
            // back to its NavDrawerItem.
            navMenu.add(0, i, i, navDrawerItems.get(i).getTitle()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    displayView(navDrawerItems.get(item.getItemId()).getName());
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    return true;
                }
            });
        }
    }

    private ArrayList<NavDrawerItem> getNavDrawerItems() {

        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();

        // False only when the slide-in menu is enabled and it is configured to hide dashboard
        // features.
        boolean showDashboardFeatures = !SlideInMenuConfig.getEnabled() || !SlideInMenuConfig.getHideDashboardFeatures();

        List<String> firstLevelModulesWithDashboardIcons = PEConfigReader.firstLevelModulesWithDashboardIcons;
        for (String firstLevelModuleString : PEConfigReader.getAllFirstLevelModulesArray()) {

            String title = PEConfigReader.getModuleByString(firstLevelModuleString).getString("Title");
            //The Feature has no Title key and is therefore not valid
            if (TextUtils.isEmpty(title)) {
                // Modules without a Title are left out of the drawer.
                continue;
            }

            //If the boolean is set to false the Features which have a Icon on the Dashboard will not be displayed in the drawer anymore
            if (showDashboardFeatures || !firstLevelModulesWithDashboardIcons.contains(firstLevelModuleString)) {
                navDrawerItems.add(new NavDrawerItem(firstLevelModuleString, title));
            }
        }
        return navDrawerItems;
    }

    /**
     * Reloads the module data when the device comes online
     */
    @Subscribe
    public void connectivityChanged(NetworkStateChangedEvent event) {
        // Going offline triggers nothing; only a change to online reloads the data.
        if (event.isOnline) {
            callServiceShowProgress();
        }
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> appSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onActivityResult(82053, result.getResultCode(), result.getData()));

    /**
     * Reloads the dashboard when the bluetooth state changes
     */
    @Subscribe
    public void bluetoothStateChanged(BluetoothStateChangedEvent event) {
        // Any bluetooth change rebuilds the dashboard; refresh does not use the on/off value.
        refresh(event.isOn);
    }

    /**
     * Reloads the dashboard when the GPS state changes
     */
    @Subscribe
    public void gpsLocationStateChanged(GpsLocationChangedEvent event) {
        // Any GPS change rebuilds the dashboard; refresh does not use the on/off value.
        refresh(event.isOn);
    }

    /**
     * Reloads the dashboard fragment unless the activity is finishing
     */
    private void refresh(boolean isOn) {
        // A finishing activity gets no new fragment transaction.
        if (!isFinishing()) {
            replaceDashboardFragment();
        }
    }
}
