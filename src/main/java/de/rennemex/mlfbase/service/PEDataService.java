/*
 * Android background service that keeps a local table of per-module cached content (CacheModel
 * rows) and the images that content references up to date, and reports results on the Otto event
 * bus. Each intent asks for either every due module or one named module. onHandleIntent picks the
 * source from a stored preference or, when none is stored, from a Settings config default: direct
 * PE service calls through ModuleGetDataTask, or a cache backend reached through PeCacheService or
 * a MobileServiceClient table query. Before any fetch, syncCacheTableFromCurrentConfig aligns the
 * table with the configured request items, and getCleanedUpList picks the rows whose update
 * interval has passed. After a cache-backend fetch, the referenced images are checked by hash and
 * changed ones are reloaded before a ModuleDataLoadEvent is posted; bulk runs also post
 * AllModuleDataLoaded at the row carrying the last due feature name.
 */
package de.rennemex.mlfbase.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.TableQueryCallback;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.ImageModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.service.base.PriorityIntentService;
import de.rennemex.mlfbase.service.tasks.ModuleGetDataTask;
import de.rennemex.mlfbase.types.ArticleCache;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.types.PEModuleRequestItem;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.ImageCacheUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEDataServiceHelper;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.PEListImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlGenerator;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Work arrives as intents handled in onHandleIntent; the lifecycle methods add foreground status,
 * bus registration and the static isRunning flag around that work.
 */
public class PEDataService extends PriorityIntentService {

    /**
     * Intent action for refreshing one module; the intent carries the string extras MODULENAME and
     * MODULETYPE and the boolean MODULE_ALWAYS_UPDATE, which is false when absent.
     */
    public static final String ACTION_GET_MODULE_DATA = "de.rennemex.actions.ACTION_GET_MODULE_DATA";
    /**
     * Intent action for refreshing every module whose update interval has passed; no extras are
     * read for it.
     */
    public static final String ACTION_GET_ALL_DATA = "de.rennemex.actions.ACTION_GET_ALL_DATA";

    /**
     * 24 * 60 * 60 * 1000 ms; multiplied by the configured image expiration in days, so the
     * default of 14 days gives 1,209,600,000 ms.
     */
    private static final long MILLIS_IN_DAY = 86400000L;
    /**
     * Formats image expiration timestamps for the image update queries. It is fixed to GMT so the
     * text does not depend on the device time zone; epoch 0 formats as 1970-01-01 00:00:00.000.
     */
    private static final SimpleDateFormat SDF;
    static {
        SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SDF.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Static flag set in onStartCommand and cleared in onDestroy, so outside code can see whether
     * an instance has been started and not yet destroyed.
     */
    public static boolean isRunning = false;
    /**
     * Feature name that identifies the dashboard module in isAppBanner; it starts as the plain
     * enum name and gets the kiosk prefix in onCreate when kiosk mode is active.
     */
    private String dashboardFeatureName;

    public PEDataService() {
        super("WorkerService");

        dashboardFeatureName = Feature.Dashboard.name();
    }


    /**
     * Receives network changes while the service is registered on the bus, between onCreate and
     * onDestroy; going offline stops the service, and going online does nothing here.
     */
    @Subscribe
    public void connectivityChanged(NetworkStateChangedEvent event) {
        if(!event.isOnline) {
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration has to happen before any work starts so connectivityChanged can receive
        // offline events; it is undone in onDestroy.
        BusProvider.getInstance().register(this);
        Logger.LogDebug("ACK Registering to Bus");

        // In kiosk mode the dashboard is stored under a prefixed feature name, so banner detection
        // has to compare against that name rather than the plain one.
        if (App.getInstance().kioskModeActive) {
            dashboardFeatureName = PEConfigReader.addKioskPrefix(Feature.Dashboard.name());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground status is requested on every start command, before the base class handles the
        // intent.
        startForeground();
        isRunning = true;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shows an ongoing low-importance notification and moves the service to the foreground, but
     * only when ServiceUtils.shouldProcessInForeground() allows it. The text comes from AppConfig
     * when the config reader and its app module are available, and falls back to the
     * updating_content string resource when that text is null or empty.
     */
    private void startForeground() {
        if(ServiceUtils.shouldProcessInForeground()) {
            String loadingDataText = null;

            // AppConfig is only built once the config reader has loaded an app module, so its
            // getter is never reached before configuration exists.
            if (PEConfigReader.instance != null && PEConfigReader.getAppModule() != null) {
                AppConfig config  = new AppConfig();
                loadingDataText = config.getUpdatingContentText();
            }
            if (TextUtils.isEmpty(loadingDataText)) {
                loadingDataText = App.getInstance().getString(R.string.updating_content);
            }

            // The channel has to exist before a notification naming its id is shown; creating a
            // channel whose id already exists leaves its importance unchanged.
            registerNotificationChannel();

            Notification notification = new NotificationCompat.Builder(this, ServiceUtils.FOREGROUND_SERVICE_CHANNEL_ID)
                    .setContentText(loadingDataText)
                    .setSmallIcon(DrawableUtil.getAppIconResourceId())
                    .setOngoing(true)
                    .build();

            // Uses the fixed id from ServiceUtils, so repeated starts replace the same
            // notification instead of adding new ones.
            startForeground(ServiceUtils.FOREGROUND_SERVICE_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Registers the channel used by the foreground notification with low importance, so the
     * notification appears without sound.
     */
    private void registerNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(ServiceUtils.FOREGROUND_SERVICE_CHANNEL_ID, ServiceUtils.FOREGROUND_SERVICE_CHANNEL_READABLE_NAME, NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        Logger.LogDebug("ACK Unregistering to Bus");
        // Resetting the flag here covers every way the service ends, including the stopSelf call
        // in connectivityChanged.
        isRunning = false;
        stopSelf();
    }

    /**
     * Handles one intent. ACTION_GET_ALL_DATA refreshes every due module and
     * ACTION_GET_MODULE_DATA refreshes a single module; a null intent or any other action does
     * nothing. Both actions choose the source the same way: a stored preference wins, and the
     * Settings config default decides only when the preference key is absent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Both defaults start true. If reading the Settings module throws, azureDefault stays
            // true and the cache-backend path is used when no preference is stored. If only the
            // preference read throws, preferenceDefault also stays true.
            boolean azureDefault = true;
            boolean preferenceDefault = true;
            try {
                azureDefault = PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableDefaultValue");

                // The value is read with a default of false, but it only matters when contains()
                // below confirms that the key exists.
                preferenceDefault = App.preferences.getBoolean(App.AzureCacheEnabledKey, false);
            }catch (Exception e) {
                e.printStackTrace();
            }

            if (ACTION_GET_ALL_DATA.equals(action)) {

                // Example: with no stored key and AzureCacheEnableDefaultValue false in the
                // config, getAllDataFromPEServices runs; a stored true runs getAllDataFromAzure
                // whatever the config says.
                if (App.preferences.contains(App.AzureCacheEnabledKey)) {
                    if (preferenceDefault) {
                        getAllDataFromAzure();
                    } else {
                        getAllDataFromPEServices();
                    }
                }else{
                    if (azureDefault) {
                        getAllDataFromAzure();
                    } else {
                        getAllDataFromPEServices();
                    }
                }
            }

            if (ACTION_GET_MODULE_DATA.equals(action)) {
                // Name and type are compared with the CacheModel feature name and feature type.
                // Both extras must be present, because moduleType is dereferenced in the matching
                // loops of the fetch methods.
                String moduleName = intent.getStringExtra("MODULENAME");
                String moduleType = intent.getStringExtra("MODULETYPE");
                // When true, the module is fetched even if its update interval has not passed yet;
                // see getModelsForUpdateOrNotify.
                boolean alwaysUpdate = intent.getBooleanExtra("MODULE_ALWAYS_UPDATE", false);

                if (App.preferences.contains(App.AzureCacheEnabledKey)) {
                    if (preferenceDefault) {
                        getSpecificDataFromAzure(moduleName, moduleType, alwaysUpdate);
                    } else {
                        getSpecificDataFromPEServices(moduleName, moduleType, alwaysUpdate);
                    }
                } else {
                    if (azureDefault) {
                        getSpecificDataFromAzure(moduleName, moduleType, alwaysUpdate);
                    } else {
                        getSpecificDataFromPEServices(moduleName, moduleType, alwaysUpdate);
                    }
                }
            }
        }
    }

    /**
     * Refreshes all due modules from the cache backend. Expired images are purged first, but only
     * when at least one module is due. The list is passed on even when empty, so
     * getAllDataFromAzure can still post AllModuleDataLoaded.
     */
    private void getAllDataFromAzure() {
        List<CacheModel> cacheModelList = getCleanedUpList();
        if (!CollectionUtils.isEmpty(cacheModelList)) {
            removeAllExpiredImages();
        }
        getAllDataFromAzure(cacheModelList);
    }

    /**
     * Fetches one module synchronously from its PE URL using the module's PeApiAppKey.
     * getModelsForUpdateOrNotify returns null, after posting an event itself, when the module is
     * unknown or not due. Otherwise only rows whose feature name and type both match are fetched,
     * because the non-forced list holds every due module. A null response posts a
     * ModuleDataLoadEvent with null, so listeners still get an answer.
     */
    private void getSpecificDataFromPEServices(String moduleName, String moduleType, boolean alwaysUpdate) {

        List<CacheModel> cacheModelList = getModelsForUpdateOrNotify(moduleName, moduleType, alwaysUpdate);

        if (CollectionUtils.isEmpty(cacheModelList)) {
            return;
        }

        for (CacheModel cacheModel : cacheModelList) {
            if(cacheModel.getFeatureName().equals(moduleName) && moduleType.equals(cacheModel.getFeatureType())){
                Logger.Log("Service: PE => getting data for "+cacheModel.getFeatureName()+".");

                String moduleUrl = cacheModel.getURL();
                String apiKey = PEConfigReader.getModuleByString(cacheModel.getFeatureName()).getString("PeApiAppKey");

                ModuleGetDataTask moduleGetDataTask = new ModuleGetDataTask();
                String data = moduleGetDataTask.getData(moduleUrl, apiKey);

                if (data != null) {
                    Logger.Log("                            -> RESPONSE       :"+data);
                    // The new update date marks the row fresh for getCleanedUpList. The hash
                    // becomes the PEDATA marker, and getAllDataFromAzure later sends that as this
                    // row's stored hash.
                    cacheModel.setUpdateDate(Long.valueOf(System.currentTimeMillis()));
                    // The stored value is the response after PEDataServiceHelper has transformed
                    // it; the raw text is only logged.
                    cacheModel.setValue(PEDataServiceHelper.transformPEServicesResponseForCacheModel(data));
                    cacheModel.setHash("PEDATA");
                    App.getInstance().getDaoSession().getCacheModelDao().update(cacheModel);
                    notifyModuleDataLoaded(cacheModel);
                    Logger.LogDebug(data);
                } else {
                    Logger.LogError(getFormattedError(4, cacheModel.getFeatureName(), "-", moduleUrl));
                    notifyModuleDataLoaded(null);
                }
            }
        }
    }
    /**
     * Fetches one module from the cache backend asynchronously and posts its ModuleDataLoadEvent
     * only after the module's images have been checked, so listeners get the content and its
     * images together. The early exits are the same as in getSpecificDataFromPEServices. A
     * dashboard banner row is refreshed only when the dashboard config says banners use articles;
     * otherwise a null event is posted and the method returns.
     */
    private void getSpecificDataFromAzure(String moduleName, String moduleType, final boolean alwaysUpdate) {

        List<CacheModel> cacheModelList = getModelsForUpdateOrNotify(moduleName, moduleType, alwaysUpdate);

        if (CollectionUtils.isEmpty(cacheModelList)) {
            return;
        }
        boolean useArticles = false;
        // Worked out once before the loop, because it depends only on the dashboard config and not
        // on the row.
        if (DashboardConfig.exists() && DashboardConfig.isBannerUseArticles()) {
            useArticles = true;
        }
        for (final CacheModel cacheModel : cacheModelList) {
            if(cacheModel.getFeatureName().equals(moduleName) && moduleType.equals(cacheModel.getFeatureType())){
                try {
                    // Example: the dashboard row with category AppBanner goes to the else branch
                    // when banner articles are off; any other row, or the banner when articles are
                    // on, is fetched.
                    if (!isAppBanner(cacheModel) || useArticles) {
                        // Remove the Udid value and set the UserGuid to 'App'
                        String queryPreface = cacheModel.getURL().replaceAll("(?<=Udid=)[^&]+", "").replaceAll("(?<=UserGuid=)[^&]+", "App");
                        // Fill in an empty UserGuid
                        if (queryPreface.contains("UserGuid=")) {
                            queryPreface = queryPreface.replace("UserGuid=&", "UserGuid=App&").replace("&&", "&");
                        }
                        // Example: "...&Udid=abc&k=v" became "...&Udid=&k=v" after the regex; this
                        // step turns it into "...&&k=v" and then "...&k=v", so the query carries
                        // no Udid parameter.
                        if (queryPreface.contains("Udid=")) {
                            queryPreface = queryPreface.replace("Udid=", "").replace("&&", "&");
                        }
                        AppConfig appConfig = new AppConfig();
                        // There are two backends: PeCacheService when AppConfig marks the cache
                        // service for articles as active, otherwise a MobileServiceClient table
                        // query on ArticleCache using the service URL and key from AppConfig.
                        if (appConfig.isCacheServiceArticlesActive()) {

                            // Copy of the rewritten query for the callback, which may only capture
                            // effectively final locals; it is used in the error log.
                            final String finalQueryPreface = queryPreface;
                            // The callback runs asynchronously. Hash and value (unless "304") are stored only
                            // when a Hash comes back, but the update date always advances.
                            PeCacheService.loadArticles(App.getInstance().APIKey, queryPreface, cacheModel.getHash(), json -> {
                                if (json != null) {
                                    String value = json.get("Value").getAsString();
                                    cacheModel.setUpdateDate(System.currentTimeMillis());
                                    JsonElement hash = json.get("Hash");
                                    if (hash != null) {
                                        cacheModel.setHash(hash.getAsString());
                                        if (!value.equals("304")) {
                                            cacheModel.setValue(value);
                                        }
                                    }
                                    Logger.LogDebug("Azure value: " + value);
                                    App.getInstance().getDaoSession().getCacheModelDao().update(cacheModel);
                                    // The event is posted from the image callback rather than
                                    // here, so listeners fire only after changed images have been
                                    // reloaded; the row was saved on the line before, so they read
                                    // the new value.
                                    getSpecificImageDataFromAzure(cacheModel, alwaysUpdate, () -> {
                                        notifyModuleDataLoaded(cacheModel);
                                    });

                                }else{
                                    Logger.LogError(getFormattedError(1, cacheModel.getFeatureName(), "Error in getSpecificDataFromAzure()", finalQueryPreface));
                                    // A failed call still posts a null event, so a listener
                                    // waiting for this module gets an answer.
                                    notifyModuleDataLoaded(null);
                                }
                            });

                        } else {
                            // A malformed service URL throws here and is caught by the catch at
                            // the end of the loop body.
                            final MobileServiceClient mobileServiceClient = new MobileServiceClient(appConfig.getAzureServiceUrl(), appConfig.getAzureServiceKey(), App.getInstance());
                            final String finalQueryPreface = queryPreface;
                            // Unlike the bulk refresh, this query sends the fixed hash NotSet
                            // instead of the row's stored hash, and each returned value is stored
                            // without a 304 check.
                            mobileServiceClient
                                    .getTable("ArticleCache", ArticleCache.class)
                                    .parameter("Query", queryPreface)
                                    .parameter("App", App.getInstance().APIKey)
                                    .parameter("Hash", "NotSet")
                                    .execute(new TableQueryCallback<ArticleCache>() {
                                        public void onCompleted(final List<ArticleCache> result, final int count, final Exception exception, final ServiceFilterResponse response) {

                                            if (null == exception) {
                                                // Each returned entry overwrites the row and starts
                                                // its own image check and event; an empty result
                                                // updates nothing and posts no event.
                                                for (final ArticleCache article : result) {

                                                    cacheModel.setUpdateDate(System.currentTimeMillis());
                                                    cacheModel.setHash(article.Hash);
                                                    cacheModel.setValue(article.Value);
                                                    Logger.Log("Azure value: " + article.Value);
                                                    App.getInstance().getDaoSession().getCacheModelDao().update(cacheModel);
                                                    getSpecificImageDataFromAzure(cacheModel, alwaysUpdate, () -> { notifyModuleDataLoaded(cacheModel); });
                                                }
                                            } else {
                                                Logger.LogError(getFormattedError(1, cacheModel.getFeatureName(), exception.getMessage(), finalQueryPreface));
                                                notifyModuleDataLoaded(null);
                                            }
                                        }
                                    });
                        }
                    } else {
                        // It is banner without articles, dont update
                        notifyModuleDataLoaded(null);
                        // Returning here ends the loop, so no further rows are looked at once a
                        // banner without articles is met.
                        return;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Syncs the cache table and returns the models whose update interval has passed
    private List<CacheModel> getCleanedUpList() {
        // Syncing first means rows for removed modules are deleted and new modules get rows with
        // update date 0 before the due check runs.
        syncCacheTableFromCurrentConfig();

        Long currentTimeStamp = System.currentTimeMillis();
        final List<CacheModel> allCacheModels = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list();
        Logger.Log("###############################################");
        List<CacheModel> cacheModelListToUpdate = new ArrayList<CacheModel>();
        boolean useArticles = false;
        if (DashboardConfig.exists() && DashboardConfig.isBannerUseArticles()) {
            useArticles = true;
        }
        for (CacheModel cacheModel : allCacheModels) {
            if (!isAppBanner(cacheModel) || useArticles) {
                // The interval is in minutes and is read from each row's module config; 0 means it
                // is not set.
                int updateIntervalFromConfig = PEConfigReader.getModuleByString(cacheModel.getFeatureName()).getInt("UpdateIntervalInMinutes");
                // Take default sync value if nothing is set
                if (updateIntervalFromConfig == 0) {
                    updateIntervalFromConfig = 70;
                }

                // Test devices update every minute
                if (App.preferences.getBoolean(App.TestDeviceEnabledKey, false)) {
                    updateIntervalFromConfig = 1;
                }

                // Example: a row updated at 1,000,000 ms with the default 70 minutes expires at
                // 1,000,000 + 4,200,000 = 5,200,000. At 5,000,000 it is skipped; at 5,300,000 it
                // is due.
                Long expirationTimeStampDate = cacheModel.getUpdateDate() + updateIntervalFromConfig * 60000;
                // A row is skipped only when it is inside its interval, has been loaded before
                // (update date not 0) and is not the banner; a banner that reaches this check is
                // therefore due on every call.
                if (currentTimeStamp <= expirationTimeStampDate && cacheModel.getUpdateDate() != 0 && !isAppBanner(cacheModel)) {
                    // still in sync interval, leave
                } else {
                    cacheModelListToUpdate.add(cacheModel);
                }
            } else {
                // It is banner without articles, dont update
            }
        }
        return cacheModelListToUpdate;
    }

    /**
     * Refreshes every due module synchronously from its PE URL, one after another.
     * AllModuleDataLoaded is posted while handling a row whose feature name equals the last due
     * row's name, whether its fetch succeeded, returned null or threw; when no row is due it is
     * posted at once. A row with null data or a thrown fetch posts no ModuleDataLoadEvent, only an
     * error log.
     */
    private void getAllDataFromPEServices() {

        List<CacheModel> cacheModelListToUpdate = getCleanedUpList();

        // We need a last feature name to know when to send update event
        String lastFeatureName = "";
        // Example: due rows News, Events, News give lastFeatureName News, so the all-loaded event
        // is posted at the first News row and again at the last one.
        if(!CollectionUtils.isEmpty(cacheModelListToUpdate)) {
            lastFeatureName = cacheModelListToUpdate.get(cacheModelListToUpdate.size() -1).getFeatureName();
        }

        // In case there is no element for updating we fire the AllModuleDataLoaded event as it would be fired
        // in the for loop. Thus we are sure that all observers of this event are done with their work.
        if (lastFeatureName.equals("")) {
            notifyAllModuleDataLoaded();
        }

        for (CacheModel cacheModel : cacheModelListToUpdate) {
            // Update date 0 marks a row created by syncCacheTableFromCurrentConfig that has never
            // been loaded; only the log text differs.
            if(cacheModel.getUpdateDate() == 0) {
                Logger.Log("Service: Getting data for "+cacheModel.getFeatureName()+" anew.");
            }else{
                Logger.Log("Service: Updating data for "+cacheModel.getFeatureName()+".");
            }

            String moduleUrl = cacheModel.getURL();

            String apiKey = PEConfigReader.getModuleByString(cacheModel.getFeatureName()).getString("PeApiAppKey");
            ModuleGetDataTask moduleGetDataTask = new ModuleGetDataTask();

            // Exceptions are caught for each row, so one failing module does not stop the loop for
            // the rest.
            try {
                String data = moduleGetDataTask.getData(moduleUrl, apiKey);

                if (data != null) {
                    Logger.Log("                            -> RESPONSE       :"+data);
                    cacheModel.setUpdateDate(Long.valueOf(System.currentTimeMillis()));
                    cacheModel.setValue(PEDataServiceHelper.transformPEServicesResponseForCacheModel(data));
                    cacheModel.setHash("PEDATA");

                    final CacheModelDao cacheModelDAO = App.getInstance().getDaoSession().getCacheModelDao();
                    cacheModelDAO.update(cacheModel);
                    notifyModuleDataLoaded(cacheModel);

                    if (lastFeatureName.equals(cacheModel.getFeatureName())) {
                        notifyAllModuleDataLoaded();
                    }

                    Logger.LogDebug(data);
                } else {
                    if (lastFeatureName.equals(cacheModel.getFeatureName())) {
                        notifyAllModuleDataLoaded();
                    }

                    Logger.LogError(getFormattedError(2, cacheModel.getFeatureName(), "-", moduleUrl));
                }
            } catch (Exception e) {
                if (lastFeatureName.equals(cacheModel.getFeatureName())) {
                    notifyAllModuleDataLoaded();
                }

                String message = e.getMessage();
                Logger.LogError(getFormattedError(3, cacheModel.getFeatureName(),message, moduleUrl));
            }
        }
    }

    /**
     * Bulk counterpart of getSpecificDataFromAzure for every due row. Each fetch is asynchronous.
     * AllModuleDataLoaded is posted from the callback of a row carrying the last due feature name,
     * or directly for a banner without articles, a malformed URL or an empty list, so its timing
     * follows that row's callback. Unlike the single-module path, the row's stored hash is sent,
     * and a 304 value leaves the cached content untouched.
     */
    private void getAllDataFromAzure(final List<CacheModel> cacheModelListToUpdate) {
        Logger.Log("GETTING DATA FROM AZURE DATA SERVICE");

        // We need a last feature name to know when to send update event
        String lastFeatureName = "";
        if(!CollectionUtils.isEmpty(cacheModelListToUpdate)) {
            lastFeatureName = cacheModelListToUpdate.get(cacheModelListToUpdate.size() -1).getFeatureName();
        }

        // In case there is no element for updating we fire the AllModuleDataLoaded event as it would be fired
        // in the for loop. Thus we are sure that all observers of this event are done with their work.
        if (lastFeatureName.equals("")) {
            notifyAllModuleDataLoaded();
        }
        boolean useArticles = false;
        if (DashboardConfig.exists() && DashboardConfig.isBannerUseArticles()) {
            useArticles = true;
        }
        for (final CacheModel cacheModel : cacheModelListToUpdate) {
            if(cacheModel.getUpdateDate().longValue() == 0) {
                Logger.Log("Service: Getting data for "+cacheModel.getFeatureName()+" anew.");
            }else{
                Logger.Log("Service: Updating data for "+cacheModel.getFeatureName()+".");
            }

            if (!isAppBanner(cacheModel) || useArticles) {
                // Effectively final copy, so the callbacks can compare against the last feature
                // name.
                final String lastFeatureNameForLambda = lastFeatureName;
                try {
                    // Remove the Udid value and set the UserGuid to 'App'
                    String queryPreface = cacheModel.getURL().replaceAll("(?<=Udid=)[^&]+", "").replaceAll("(?<=UserGuid=)[^&]+", "App");
                    // Fill in an empty UserGuid
                    if (queryPreface.contains("UserGuid=")) {
                        queryPreface = queryPreface.replace("UserGuid=&", "UserGuid=App&").replace("&&", "&");
                    }
                    if (queryPreface.contains("Udid=")) {
                        queryPreface = queryPreface.replace("Udid=", "").replace("&&", "&");
                    }
                    AppConfig appConfig = new AppConfig();
                    if (appConfig.isCacheServiceArticlesActive()) {

                        // Sends the row's stored hash. The response's Hash replaces it when
                        // present, and its Value replaces the content unless the Value is 304.
                        PeCacheService.loadArticles(App.getInstance().APIKey, queryPreface, cacheModel.getHash(), json -> {
                            if (json != null) {
                                String value = json.get("Value").getAsString();
                                cacheModel.setUpdateDate(System.currentTimeMillis());
                                JsonElement hash = json.get("Hash");
                                if (hash != null) {
                                    cacheModel.setHash(hash.getAsString());
                                }
                                // If value is 304, don't save this to cache, it would override the useful information
                                if (!value.equals("304")) {
                                    cacheModel.setValue(value);
                                }
                                // If value is 304 only a banner still checks its images
                                if (!value.equals("304") || isAppBanner(cacheModel)) {
                                    // For a 304 on a row that is not the banner, no image check
                                    // runs, so no ModuleDataLoadEvent is posted for that row.
                                    // Passing false sends each image's stored hash.
                                    getSpecificImageDataFromAzure(cacheModel, false, () -> {
                                        notifyModuleDataLoaded(cacheModel);
                                    });
                                }


                                // The row is saved after the image check has been started; the
                                // image callback posts this same object, which already holds the
                                // new value.
                                App.getInstance().getDaoSession().getCacheModelDao().update(cacheModel);

                                if (lastFeatureNameForLambda.equals(cacheModel.getFeatureName())) {
                                    notifyAllModuleDataLoaded();
                                }
                            } else {
                                if (lastFeatureNameForLambda.equals(cacheModel.getFeatureName())) {
                                    notifyAllModuleDataLoaded();
                                }
                                Logger.LogError(getFormattedError(8, cacheModel.getFeatureName(), "Error in PeCacheService.loadArticles()", "url"));
                            }
                        });
                    }else{
                        final MobileServiceClient mobileServiceClient = new MobileServiceClient(appConfig.getAzureServiceUrl(), appConfig.getAzureServiceKey(), App.getInstance());
                        final String finalQueryPreface = queryPreface;
                        // The table query passes the rewritten query, the app's API key and the
                        // row's stored hash as parameters.
                        mobileServiceClient
                                .getTable("ArticleCache", ArticleCache.class)
                                .parameter("Query", queryPreface)
                                .parameter("App", App.getInstance().APIKey)
                                .parameter("Hash", cacheModel.getHash())
                                .execute(new TableQueryCallback<ArticleCache>() {
                                    public void onCompleted(final List<ArticleCache> result, final int count, final Exception exception, final ServiceFilterResponse response) {

                                        if (null == exception) {
                                            // Each returned entry is handled like the
                                            // PeCacheService response, including the 304 rule and
                                            // the all-loaded check.
                                            for (final ArticleCache article : result) {
                                                cacheModel.setUpdateDate(System.currentTimeMillis());
                                                cacheModel.setHash(article.Hash);
                                                // If value is 304, don't save this to cache, it would override the useful information
                                                if (!article.Value.equals("304")) {
                                                    cacheModel.setValue(article.Value);
                                                }

                                                // If value is 304 only a banner still checks its images
                                                if (!article.Value.equals("304") || isAppBanner(cacheModel)) {
                                                    getSpecificImageDataFromAzure(cacheModel, false, () -> {
                                                        notifyModuleDataLoaded(cacheModel);
                                                    });
                                                }
                                                App.getInstance().getDaoSession().getCacheModelDao().update(cacheModel);

                                                if (lastFeatureNameForLambda.equals(cacheModel.getFeatureName())) {
                                                    notifyAllModuleDataLoaded();
                                                }
                                            }
                                        } else {
                                            if (lastFeatureNameForLambda.equals(cacheModel.getFeatureName())) {
                                                notifyAllModuleDataLoaded();
                                            }
                                            Logger.LogError(getFormattedError(3, cacheModel.getFeatureName(), exception.getMessage(), finalQueryPreface));
                                        }
                                    }
                                });
                    }
                } catch (MalformedURLException e) {
                    // When client setup fails, the all-loaded event is still posted if this row
                    // carries the last feature name, so listeners are not left waiting.
                    if (lastFeatureNameForLambda.equals(cacheModel.getFeatureName())) {
                        notifyAllModuleDataLoaded();
                    }
                    e.printStackTrace();
                }
            } else {
                // It is banner without articles, dont update
                if (lastFeatureName.equals(cacheModel.getFeatureName())) {
                    notifyAllModuleDataLoaded();
                }
            }
        }
    }

    /**
     * Completion callback for getSpecificImageDataFromAzure; callers post their
     * ModuleDataLoadEvent from it.
     */
    private interface ImageObservable {
        void imagesLoaded();
    }

    /**
     * Checks the images referenced by one cache row against the image update service, reloads the
     * changed ones and then calls the observable. The URLs come from PEImageUrlGenerator. Each
     * stored ImageModel for those URLs becomes one query entry holding its service query, its hash
     * and a GMT expiration date; with updateAll true, NotSet is sent as the hash for every image.
     * A null row, no URLs, no stored image rows, or an exception while building the request calls
     * imagesLoaded straight away.
     */
    private void getSpecificImageDataFromAzure(final CacheModel cacheModel, boolean updateAll, ImageObservable observable) {
        // Prepare the query values
        final ArrayList<LinkedHashMap<String, String>> queries = new ArrayList<>();
        final HashMap<String, String> tempQueryUrlMap = new HashMap<>();
        final ImageCacheUtils utils = new ImageCacheUtils();

        if (cacheModel == null) {
            observable.imagesLoaded();
            return;
        }

        // Extract the image urls from the Cache Model
        List<String> imageUrls = PEImageUrlGenerator.getImageUrlsForModel(cacheModel);

        if (CollectionUtils.isEmpty(imageUrls)) {
            observable.imagesLoaded();
            return;
        }
        // Expiration in days, set per module; 0 means it is not set.
        int imageExpiration = PEConfigReader.getModuleByString(cacheModel.getFeatureName()).getInt("ImageCacheExpirationIntervalInDays");
        // If not set, default to 2 weeks
        if (imageExpiration == 0) {
            imageExpiration = 14;
        }
        // Lets set the expiration date for all images where it is default '0'
        long imageExpirationInMillis = imageExpiration*MILLIS_IN_DAY;
        // Example: the 14-day default gives now + 1,209,600,000 ms, and this date is offered for
        // every image below.
        long newExpirationDate = System.currentTimeMillis() + imageExpirationInMillis;
        try {
            // Images that have no server hash yet and an expiration of 0 get an expiration counted
            // from their modified time; modified at 1,000 with 14 days gives 1,209,601,000.
            // Failures here are logged and the check goes on.
            List<ImageModel> unupdatedImageList = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().
                    where(ImageModelDao.Properties.Hash.eq("NotSet")).
                    where(ImageModelDao.Properties.ExpirationDate.eq(0)).
                    where(ImageModelDao.Properties.URL.in(imageUrls)).list();
            for (ImageModel unupdatedImage : unupdatedImageList) {
                unupdatedImage.setExpirationDate(unupdatedImage.getModified() + imageExpirationInMillis);
                App.getInstance().getDaoSession().getImageModelDao().update(unupdatedImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ImageModel> imageModelList = null;
        try {
            // Read again after the update above, so the expiration dates used below include the
            // ones just set.
            imageModelList = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().
                    where(ImageModelDao.Properties.URL.in(imageUrls)).list();
        }catch (Exception ex) {
          ex.printStackTrace();
        }

        if (CollectionUtils.isEmpty(imageModelList)) {
            observable.imagesLoaded();
            return;
        }
        try {
            for (ImageModel imageModel : imageModelList) {
                String query = PEModulesUrlHelper.getQueryFromPEImageServiceUrl(imageModel.getURL());
                // Maps the service query back to its image URL, because the response identifies
                // entries by query and not by URL.
                tempQueryUrlMap.put(query, imageModel.getURL());

                // Keep the later of the stored and the new expiration date
                long expiration = Math.max(imageModel.getExpirationDate(), newExpirationDate);

                // If force update we send "NotSet" as hash
                String hash = updateAll ? "NotSet" : imageModel.getHash();

                // Example: a stored expiration of 2,000,000,000 and a new one of 1,500,000,000
                // keep 2,000,000,000, which SDF turns into a GMT date string.
                queries.add(ImageCacheUtils.buildQuery(query, hash, SDF.format(expiration)));
            }

            // One request body holds the app's API key and every query entry of this row.
            final JsonObject json = ImageCacheUtils.buildJson(App.getInstance().APIKey, queries);

            Logger.LogDebug("Image API invokeApi() Module:"+cacheModel.getFeatureName()+" Size:"+tempQueryUrlMap.size());
            AppConfig appConfig = new AppConfig();
            if (appConfig.isCacheServiceImagesActive()) {
                // The AppName field from buildJson is removed only for the PeCacheService request;
                // the mobile service call sends the body unchanged.
                json.remove("AppName");
                PeCacheService.checkForImageUpdates(App.getInstance().APIKey, json, checkForImageModel -> {
                    if (checkForImageModel != null) {
                        updateImagesAfterCheckUpdate(checkForImageModel, tempQueryUrlMap, newExpirationDate, utils, observable);
                    }else{
                        observable.imagesLoaded();
                    }
                });
            } else {
                // The shared client in App posts the body to the checkforimageupdates API; on an
                // error, imagesLoaded is called without reloading anything.
                App.AzureCacheMobileServiceClient.invokeApi("checkforimageupdates", json, "POST", null, new ApiJsonOperationCallback() {
                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception e, ServiceFilterResponse serviceFilterResponse) {
                        if (e == null) {
                            updateImagesAfterCheckUpdate((JsonObject) jsonElement, tempQueryUrlMap, newExpirationDate, utils, observable);
                        } else {
                            e.printStackTrace();
                            observable.imagesLoaded();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            observable.imagesLoaded();
        }
    }

    /**
     * Reads the items array from the update check response. For each item whose hash differs from
     * the stored image row with the mapped URL, the local image is removed and its URL is queued
     * with the new hash and the later of the stored and new expiration dates. Items without a hash
     * are ignored, and a failed lookup skips only that item. Queued URLs are downloaded as one
     * set, and imagesLoaded is called from onSetDownloaded; the other loader callbacks do nothing.
     * With nothing queued, imagesLoaded is called directly.
     */
    private void updateImagesAfterCheckUpdate(JsonObject jsonElement, HashMap<String, String> tempQueryUrlMap, long newExpirationDate, ImageCacheUtils utils, ImageObservable observable) {

        final HashMap<String, Pair<String, Long>> urlList = new HashMap<>();

        JsonArray array = jsonElement.get("items").getAsJsonArray();
        Logger.LogDebug("Image API onComplete() Array Size:"+array.size());
        for (int i = 0; i < array.size(); i++) {
            JsonObject currentObject = (JsonObject) array.get(i);
            String query = null;
            if (currentObject.get(ImageCacheUtils.PARAM_QUERY) != null) {
                query = currentObject.get(ImageCacheUtils.PARAM_QUERY).getAsString();
            }
            String newHash = null;
            if (currentObject.get(ImageCacheUtils.PARAM_HASH) != null) {
                newHash = currentObject.get(ImageCacheUtils.PARAM_HASH).getAsString();
            }
            String modelUrl = null;
            // The map built in getSpecificImageDataFromAzure turns the returned query back into
            // the image URL.
            if (tempQueryUrlMap.containsKey(query)) {
                modelUrl = tempQueryUrlMap.get(query);
            }

            Logger.LogDebug("Image API onComplete() Query:"+query+" Hash:"+newHash);
            if (newHash != null) {
                try {
                    // get(0) throws when no row has this URL; the catch below logs it and moves on
                    // to the next item.
                    ImageModel imageFromCache = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().
                            where(ImageModelDao.Properties.URL.eq(modelUrl)).
                            list().get(0);
                    // If its a different hash delete the local one and load the image anew
                    if (!newHash.equals(imageFromCache.getHash())) {
                        // Keep the later of the stored and the new expiration date
                        long expiration = Math.max(imageFromCache.getExpirationDate(), newExpirationDate);
                        urlList.put(modelUrl, Pair.create(newHash, expiration));
                        Logger.LogDebug("Image API onComplete() DELETE Query:"+query);
                        // The old image is removed at once; its replacement is fetched after the
                        // loop with the new hash and expiration.
                        utils.removeImage(imageFromCache);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Load only the images which were marked as expired
        if (!urlList.isEmpty()) {
            PEListImageLoader.getInstance().loadImageList(urlList, new PEListImageLoader.OnImageSetDownloading() {
                @Override
                public void onItemDownloaded(int index, Bitmap bitmap) {
                }

                @Override
                public void onSetDownloaded(HashMap<String, Bitmap> images) {
                    observable.imagesLoaded();
                }

                @Override
                public void onComplete(String setName, Bitmap image) {
                }

                @Override
                public void onFailed() {
                }
            });
        } else {
            observable.imagesLoaded();
        }
    }

    /**
     * Aligns the CacheModel table with the request items from PEModulesUrlGenerator. For an
     * existing table, rows are matched by feature name and category. Unmatched rows are deleted;
     * matched rows whose URL changed take the new URL, a priority equal to the module's update
     * interval (720 when 0) and the PEDATA hash. Request items with no row of the same URL and
     * feature name then get a new row. An empty table gets one row per request item, and new rows
     * start with update date 0, so getCleanedUpList treats them as due.
     */
    private void syncCacheTableFromCurrentConfig() {
        PEModulesUrlGenerator apiUrlGenerator = new PEModulesUrlGenerator();

        final CacheModelDao cacheModelDAO = App.getInstance().getDaoSession().getCacheModelDao();
        List<CacheModel> cacheModelList = cacheModelDAO.queryBuilder().list();
        List<PEModuleRequestItem> currentModuleRequestItems = apiUrlGenerator.getAllRequestItems();

        if(cacheModelList.size() != 0) {
            Logger.Log("Service: Syncing cache table.");

            for (CacheModel currentCacheModel : cacheModelList) {
                boolean foundCurrentCacheModelInCurrentConfig = false;
                PEModuleRequestItem moduleRequestItem = null;
                for (PEModuleRequestItem currentModuleRequestItem : currentModuleRequestItems) {
                    // Only the first request item with the same name and category is used; the
                    // break ends the search.
                    if (currentCacheModel.getFeatureName().equals(currentModuleRequestItem.ModuleName) &&
                            currentCacheModel.getCategory().equals(currentModuleRequestItem.Category)) {
                        foundCurrentCacheModelInCurrentConfig = true;
                        moduleRequestItem = currentModuleRequestItem;
                        break;
                    }
                }

                if (foundCurrentCacheModelInCurrentConfig == false) {
                    // Delete unused record
                    cacheModelDAO.delete(currentCacheModel);
                    Logger.LogError("Service: Deleting " + currentCacheModel.getFeatureName() + " from cache table");
                } else {
                    // Example: the config gives a new URL for an existing name and category, so
                    // the row keeps its id and its loaded value but points to the new URL. Its
                    // update date is kept, so the new URL is fetched only once the old interval
                    // has passed.
                    if (moduleRequestItem != null && !currentCacheModel.getURL().equals(moduleRequestItem.URL)) {
                        currentCacheModel.setURL(moduleRequestItem.URL);
                        currentCacheModel.setPriority(PEConfigReader.getModuleByString(moduleRequestItem.ModuleName).getInt("UpdateIntervalInMinutes") != 0 ?
                                PEConfigReader.getModuleByString(moduleRequestItem.ModuleName).getInt("UpdateIntervalInMinutes") : 720);
                        currentCacheModel.setHash("PEDATA");
                        cacheModelDAO.update(currentCacheModel);
                        Logger.LogError("Service: Updating " + currentCacheModel.getFeatureName() + " url");
                    }
                }
            }

            // Add entries for request items that are not in the cache table yet
            List<CacheModel> updatedCacheModelList = cacheModelDAO.queryBuilder().list();
            // The table is read again so the deletions and URL changes above are seen; this check
            // matches by URL and feature name instead of category.
            for (PEModuleRequestItem moduleRequestItem : currentModuleRequestItems) {
                boolean foundInCacheTable = false;
                for (CacheModel currentCacheModel : updatedCacheModelList) {
                    if (currentCacheModel.getURL().equals(moduleRequestItem.URL) &&
                            currentCacheModel.getFeatureName().equals(moduleRequestItem.ModuleName)) {
                        foundInCacheTable = true;
                        break;
                    }
                }

                if (!foundInCacheTable) {
                    Logger.Log("Service: Creating new entry for " + moduleRequestItem.ModuleName);
                    CacheModel newCacheModel = new CacheModel();

                    newCacheModel.setFeatureName(moduleRequestItem.ModuleName);
                    newCacheModel.setFeatureType(moduleRequestItem.ModuleType);
                    newCacheModel.setCategory(moduleRequestItem.Category);
                    newCacheModel.setURL(moduleRequestItem.URL);

                    newCacheModel.setValue(null);
                    // Priority holds the update interval in minutes, or 720 when the config has
                    // none; the due check in getCleanedUpList reads the config itself and uses 70
                    // as its default.
                    newCacheModel.setPriority(PEConfigReader.getModuleByString(moduleRequestItem.ModuleName).getInt("UpdateIntervalInMinutes") != 0 ?
                            PEConfigReader.getModuleByString(moduleRequestItem.ModuleName).getInt("UpdateIntervalInMinutes") : 720);

                    newCacheModel.setCreatedDate(Long.valueOf(System.currentTimeMillis()));
                    // Update date 0 makes the row due on the next check, and it is logged as
                    // getting data anew.
                    newCacheModel.setUpdateDate(Long.valueOf(0));
                    newCacheModel.setLastUsed(Long.valueOf(0));
                    newCacheModel.setHash("PEDATA");

                    cacheModelDAO.insert(newCacheModel);
                }
            }
        }else{
            // Field is empty, lets populate it.
            Logger.Log("Service: Cache table empty. Initializing table");
            // Each new row is set up exactly like the rows inserted in the branch above.
            for(PEModuleRequestItem moduleRequestItem: currentModuleRequestItems) {
                CacheModel newCacheModel = new CacheModel();

                newCacheModel.setFeatureName(moduleRequestItem.ModuleName);
                newCacheModel.setFeatureType(moduleRequestItem.ModuleType);
                newCacheModel.setCategory(moduleRequestItem.Category);
                newCacheModel.setURL(moduleRequestItem.URL);

                newCacheModel.setValue(null);
                newCacheModel.setPriority(PEConfigReader.getModuleByString(moduleRequestItem.ModuleName).getInt("UpdateIntervalInMinutes") != 0 ?
                        PEConfigReader.getModuleByString(moduleRequestItem.ModuleName).getInt("UpdateIntervalInMinutes") : 720);

                newCacheModel.setCreatedDate(Long.valueOf(System.currentTimeMillis()));
                newCacheModel.setUpdateDate(Long.valueOf(0));
                newCacheModel.setLastUsed(Long.valueOf(0));
                newCacheModel.setHash("PEDATA");

                cacheModelDAO.insert(newCacheModel);
            }
        }
    }

    // Lets remove the expired images if we missed one
    private void removeAllExpiredImages() {
        // Removes images that already have a server hash and whose expiration is now or earlier;
        // images still marked NotSet are kept. Any failure is ignored, so the refresh carries on.
        ImageCacheUtils utils = new ImageCacheUtils();
        try {
            utils.removeImages(App.getInstance().getDaoSession().getImageModelDao().
                    queryBuilder().where(ImageModelDao.Properties.Hash.notEq("NotSet")).
                    where(ImageModelDao.Properties.ExpirationDate.le(System.currentTimeMillis())).list());
        }catch(Exception e) {
            // do nothing
        }
    }

    /**
     * Decides whether a single-module request goes ahead. With alwaysUpdate the table is synced
     * and the one matching row is returned whatever its interval; if no row matches, a null event
     * is posted. Otherwise the due list from getCleanedUpList is returned, but only if it contains
     * the module; if it does not, an event carrying the current cached row is posted. Every null
     * return follows a posted event, so callers just stop.
     */
    private List<CacheModel> getModelsForUpdateOrNotify(String moduleName, String moduleType, boolean alwaysUpdate) {
        List<CacheModel> cacheModelList = new ArrayList<>();
        if (alwaysUpdate) {
            syncCacheTableFromCurrentConfig();
            CacheModel model = CacheUtil.findCacheModel(moduleName, moduleType);
            if (model != null) {
                cacheModelList.add(model);
            } else {
                notifyModuleDataLoaded(null);
                return null;
            }
        } else {
            cacheModelList = getCleanedUpList();
            if (!CacheUtil.isModelInList(moduleName, moduleType, cacheModelList)) {
                notifyModuleDataLoaded(CacheUtil.findCacheModel(moduleName, moduleType));
                return null;
            }
        }
        return cacheModelList;
    }

    /**
     * The number identifies the calling site, so log lines can be told apart; getFormattedError(2,
     * "News", "-", "u") gives "Service 2 -> feature: News, message: -, url: u".
     */
    private static String getFormattedError(int pos, String cacheModelFeatureName, String reason, String url) {
        return String.format("Service %d -> feature: %s, message: %s, url: %s", pos, cacheModelFeatureName, reason, url);
    }

    /**
     * True only for the dashboard feature, with the kiosk prefix when kiosk mode is active, in
     * category AppBanner; such rows are refreshed only when the dashboard config says banners use
     * articles.
     */
    private boolean isAppBanner(CacheModel cacheModel) {
        return cacheModel.getFeatureName().equals(dashboardFeatureName) && cacheModel.getCategory().equals("AppBanner");
    }

    /**
     * Called with null when a fetch fails, the module is unknown or a banner is skipped.
     */
    private void notifyModuleDataLoaded(final CacheModel cacheModel) {
        BusProvider.getInstance().post(new ModuleDataLoadEvent(cacheModel));
    }

    /**
     * Posted by the bulk refresh methods at the row carrying the last due feature name, or at once
     * when nothing is due.
     */
    private void notifyAllModuleDataLoaded() {
        BusProvider.getInstance().post(new AllModuleDataLoaded());
    }
}
