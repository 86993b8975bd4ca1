/*
 * Runs app start in two stages on a background thread: first the config, then the module data,
 * before opening the dashboard. Each stage either completes at once or waits for a bus event: the
 * cache-service events for config, AllModuleDataLoaded for data. The volatile flags listenConfig
 * and listenData record which event the screen is waiting for, so stray or repeated posts are
 * ignored and each stage runs once. configLoaded and dataLoaded may run on the loader thread or on
 * the posting thread, so all view work goes through runOnUiThread.
 */
package de.rennemex.mlfbase.features.splash_screen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.bus.events.ConfigLoadAzureFailedEvent;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteAzureEvent;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.receiver.NetworkStateReceiver;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.service.tasks.AppStartTask;
import de.rennemex.mlfbase.service.tasks.AzureConfigServiceTask;
import de.rennemex.mlfbase.service.tasks.ConfigServiceTask;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.InitUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ServiceUtils;

/**
 * The launcher, and the screen a push notification opens. Off the UI thread it loads the config
 * (appstart and config service, or the cache service when the Azure cache is on), then all module
 * data, then opens the dashboard with the extras of the push. Without network and cached config
 * it says so. It does not extend BaseAppCompatActivity, which needs a loaded config.
 */
public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Taken in onCreate and forwarded to the dashboard as StartTime, so start-up duration is
     * measured from the creation of this screen.
     */
    private long startTime;
    /**
     * Set just before the cache service task starts and cleared by the first config event handled;
     * it is written on the loader thread and read on the posting thread, hence volatile.
     */
    private volatile boolean listenConfig;
    private volatile boolean listenData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        startTime = System.currentTimeMillis();

        NetworkStateReceiver.register(this);
        // Registered before the loader thread starts, so an event posted quickly cannot be missed.
        BusProvider.getInstance().register(this);
        new Thread(this::loadConfig, "AppStart").start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader thread is not stopped here; if it finishes later, its events no longer reach
        // this screen.
        BusProvider.getInstance().unregister(this);
    }

    private void loadConfig() {
        // Called with true here and again in configLoaded, after the services may have replaced
        // the stored config.
        PEConfigReader.getInstance(true);
        // The cache service needs the URLs of a cached config; it posts its result on the bus.
        if (PEConfigReader.getAppModule() != null && isAzureCacheEnabled()) {
            listenConfig = true;
            // Returning here leaves the rest of the start to whichever of the two cache-service
            // handlers below fires first.
            new AzureConfigServiceTask().execute();
            return;
        }
        // null: no network and no cached appstart; "": the cached config is current.
        String configServiceUrl = new AppStartTask().execute(true);
        // Only a non-empty URL means a newer config must be fetched; both null and empty fall
        // through to configLoaded, which then decides by what is cached.
        if (!TextUtils.isEmpty(configServiceUrl)) {
            new ConfigServiceTask(configServiceUrl).execute();
        }
        configLoaded();
    }

    /** As for the module data (PEDataService): the stored setting, else the Settings module's default. */
    private boolean isAzureCacheEnabled() {
        // contains is checked first because getBoolean alone cannot tell an unset preference from
        // a stored false.
        if (App.preferences.contains(App.AzureCacheEnabledKey)) {
            return App.preferences.getBoolean(App.AzureCacheEnabledKey, false);
        }
        ConfigModule settings = PEConfigReader.getModule(Feature.Settings);
        // A missing Settings module counts as disabled.
        return settings != null && settings.getBool("AzureCacheEnableDefaultValue");
    }

    @Subscribe
    public void configLoadedFromCacheService(ConfigLoadedCompleteAzureEvent event) {
        // Either event ends the wait, and the flag lets only the first one act, so configLoaded
        // runs once.
        if (listenConfig) {
            listenConfig = false;
            configLoaded();
        }
    }

    /** The cached config stays in use. */
    @Subscribe
    public void configLoadFromCacheServiceFailed(ConfigLoadAzureFailedEvent event) {
        if (listenConfig) {
            listenConfig = false;
            configLoaded();
        }
    }

    private void configLoaded() {
        // Re-reads the config, since the appstart, config or cache service may have just replaced
        // it.
        PEConfigReader.getInstance(true);
        App.initAzureClient();
        // No app module at this point means nothing was loaded and nothing was cached, so the
        // screen stays open with the message instead of moving on.
        if (PEConfigReader.getAppModule() == null) {
            Logger.LogError("SplashScreenActivity: no config, neither loaded nor cached.");
            runOnUiThread(this::showNoConnection);
            return;
        }
        if (NetworkStateUtil.isOnline(this)) {
            // Set before the service starts, so AllModuleDataLoaded cannot arrive before the
            // screen listens for it.
            listenData = true;
            Intent intent = new Intent(this, PEDataService.class);
            intent.setAction(PEDataService.ACTION_GET_ALL_DATA);
            ServiceUtils.startService(this, intent);
        } else {
            // offline: the cached data is shown
            dataLoaded();
        }
    }

    @Subscribe
    public void allModuleDataLoaded(AllModuleDataLoaded event) {
        if (listenData) {
            listenData = false;
            dataLoaded();
        }
    }

    private void dataLoaded() {
        new InitUtils().initAfterAppStart();
        new ServiceUtils().sendRegistrationToServer(this);
        // Everything before this line may run off the UI thread; only opening the dashboard is
        // posted to it.
        runOnUiThread(this::startDashboard);
    }

    private void startDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        // Each push extra is copied with a default, so a plain launch passes false for the flags
        // and null for the strings.
        intent.putExtra("SHOW_DIALOG", getIntent().getBooleanExtra("SHOW_DIALOG", false));
        intent.putExtra("IS_CHAT", getIntent().getBooleanExtra("IS_CHAT", false));
        intent.putExtra("CALLER_FEATURENAME", getIntent().getStringExtra("CALLER_FEATURENAME"));
        intent.putExtra("ARTICLENUMBER", getIntent().getStringExtra("ARTICLENUMBER"));
        intent.putExtra("StartTime", startTime);
        startActivity(intent);
        // finish removes the splash screen, so going back from the dashboard does not return here.
        finish();
    }

    private void showNoConnection() {
        findViewById(R.id.splash_progress).setVisibility(View.GONE);
        TextView text = findViewById(R.id.splash_text);
        text.setText(R.string.splash_no_connection);
        text.setVisibility(View.VISIBLE);
    }
}
