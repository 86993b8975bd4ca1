/*
 * Loads the app config from the cache service, picking the V2 service or the Azure ConfigCache
 * table by the cache-service settings. Both paths send the app key, the package version name and
 * the last stored hash. An answer of "304" means no change; any other value is written to
 * CACHE_CONFIG, its hash is stored and PEConfigReader is refreshed. Completion or failure is
 * reported by posting an event on the bus, not through the return value.
 */
package de.rennemex.mlfbase.service.tasks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.microsoft.windowsazure.mobileservices.QueryOrder;
import com.microsoft.windowsazure.mobileservices.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.TableQueryCallback;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ConfigLoadAzureFailedEvent;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteAzureEvent;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.PeCacheService;
import de.rennemex.mlfbase.types.ConfigCache;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PeCacheServiceHelper;

import java.util.List;

/**
 * Loads the config from the cache service (V2 or Azure table) and posts the result on the bus.
 */
public class AzureConfigServiceTask {

    public AzureConfigServiceTask() {

    }

    /**
     * Every return in this method is false, even when the request is started. Callers must wait
     * for ConfigLoadedCompleteAzureEvent or ConfigLoadAzureFailedEvent.
     */
    public boolean execute() {
        try {
            String version = "";
            String lasthash = "";
            PackageInfo pInfo = null;

            try {
                pInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Logger.LogWarning("Azure: PackageInfo failed, aborting registration to azure");
                BusProvider.getInstance().post(new ConfigLoadAzureFailedEvent());
                return false;
            }
            if (pInfo == null) {
                version = "1.0";
            } else {
                version = pInfo.versionName;
            }
            // Without a stored hash the literal "NotSet" is sent in its place.
            lasthash = App.preferences.getString(App.AzureConfigCacheCurrentHash, null);
            if (lasthash == null)
                lasthash = "NotSet";

            if (PeCacheServiceHelper.getCacheServiceConfigSettings().isV2) {

                PeCacheService.loadConfig(App.getInstance().APIKey, version, lasthash, settingsObject -> {
                    if (settingsObject != null) {
                        String Value = settingsObject.get("Value").getAsString();
                        // "304" keeps the current cached config and hash untouched. The complete
                        // event below is still posted, so listeners see a success either way.
                        if (!Value.equals("304")) {
                            Logger.LogDebug("CacheSeriviceV2 value: " + Value);
                            FilePersister.getInstance().persistString(Value, "CACHE_CONFIG");
                            App.preferences.edit().putString(App.AzureConfigCacheCurrentHash, settingsObject.get("Hash").getAsString()).apply();
                            // This runs only after both CACHE_CONFIG and the new hash have been
                            // written.
                            PEConfigReader.getInstance(true);
                        }

                        BusProvider.getInstance().post(new ConfigLoadedCompleteAzureEvent(false, true));
                        return;
                    } else {
                        // A null settings object from the V2 load counts as a failure.
                        Logger.LogError("PeCacheService.loadConfig Error");
                        BusProvider.getInstance().post(new ConfigLoadAzureFailedEvent());
                    }
                });
            } else {
                App.AzureCacheMobileServiceClient.getTable("ConfigCache", ConfigCache.class)
                        .parameter("AppName", App.getInstance().APIKey)
                        .parameter("Hash", lasthash)
                        .parameter("Os", "Android")
                        .parameter("AppVersion", version)
                        .orderBy("id", QueryOrder.Ascending)
                        .execute(new TableQueryCallback<ConfigCache>() {
                            @Override
                            public void onCompleted(List<ConfigCache> result, int count, Exception exception,
                                                    ServiceFilterResponse response) {
                                if (exception == null) {
                                    // Each non-"304" row overwrites CACHE_CONFIG and the stored
                                    // hash. With several rows, the last one in ascending id order
                                    // is what remains, and an empty list changes nothing but still
                                    // reports success.
                                    for (ConfigCache cc : result) {
                                        String Value = cc.Value;

                                        //304 when nothing changed since hash
                                        if (!Value.equals("304")) {
                                            Logger.Log("Azure value: " + Value);
                                            FilePersister.getInstance().persistString(Value, "CACHE_CONFIG");
                                            App.preferences.edit().putString(App.AzureConfigCacheCurrentHash, cc.Hash).apply();

                                            //Reload reader
                                            PEConfigReader.getInstance(true);
                                        }
                                    }

                                    BusProvider.getInstance().post(new ConfigLoadedCompleteAzureEvent(false, true));
                                } else {
                                    // Appending "" keeps the log call working when the exception
                                    // has no message.
                                    Logger.LogError(exception.getMessage() + "");
                                    BusProvider.getInstance().post(new ConfigLoadAzureFailedEvent());
                                }
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
            BusProvider.getInstance().post(new ConfigLoadAzureFailedEvent());
        }
        return false;
    }
}
