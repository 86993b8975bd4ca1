/*
 * Fetches the app-start document, keeps a file cache of it in step, and returns the config-service
 * address it names. execute builds the request URL from the stored base address and the App
 * instance's fields, then asks RequestHelper for a response. A failed call is retried once with
 * usePrimaryUrl false; if that also fails, the address comes from the cached document. A
 * successful answer is compared with the cache by its result.Modified value. The cache is
 * rewritten only when that value differs or no cache exists, and the last-write time is refreshed
 * either way.
 */
package de.rennemex.mlfbase.service.tasks;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.Logger;

import java.io.Reader;

import okhttp3.Response;

/**
 * Task to get the appstart for configuration and cache it by comparing the Modified field of both appstart.
 */
public class AppStartTask {

    public AppStartTask() {
    }

    /**
     * Returns the ConfigService address from the fresh or cached document, an empty string when
     * the fresh document's Modified matches the cache, or null when both calls fail and the cache
     * can't be read.
     */
    public String execute(boolean usePrimaryUrl) {

        // The stored address is used when present; otherwise the default host is used. The
        // placeholder tokens are replaced below.
        String urlTemplate = App.preferences.getString(App.AppStartUrlKey, "https://configservice.example") + "/AppStart.ashx?AppName=APPNAME&PhoneId=PHONEID&Username=iPhone&AppVersion=APPVERSION&Os=Android&OsVersion=OSVERSION";

        String url;
        if (usePrimaryUrl) {
            url = urlTemplate
                    .replace("APPNAME", App.getInstance().APIKey)
                    .replace("PHONEID", App.getInstance().PhoneID)
                    .replace("APPVERSION", App.getInstance().Version)
                    .replace("OSVERSION", App.getInstance().OsVersion);
        } else {
            url = urlTemplate
                    .replace("APPNAME", App.getInstance().APIKey)
                    .replace("PHONEID", App.getInstance().PhoneID)
                    .replace("APPVERSION", App.getInstance().Version)
                    .replace("OSVERSION", App.getInstance().OsVersion);
        }
        Logger.Log("AppStartTask: Executing AppStartTask.execute() with URL: " + url);

        //Service call
        Response response = null;
        // An exception from the request is only logged, so it leaves response null and goes down
        // the same fallback path as an error status.
        try {
            response = RequestHelper.getInstance().getResponseFromUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing response or an error status falls back.
        if (response == null || !response.isSuccessful()) {
            Logger.LogError("AppStartTask: Failed to get appstart from " + url);
            if (response != null) {
                // The failed response is closed before recursing or reading the cache, so that no
                // connection is held open.
                response.close();
            }

            if (usePrimaryUrl) {
                Logger.Log("AppStartTask: Trying with secondary url.");
                // The recursive call passes false, so the retry happens at most once and the
                // second failure ends in the cache branch.
                return execute(false);
            } else {
                Logger.LogError("AppStartTask: Task failed. Trying to read cached appstart.");
                try {
                    // Any failure while reading or walking the cached JSON (no file, bad JSON,
                    // missing result or ConfigService) lands in the catch below, and the method
                    // then returns null.
                    String cachedAppStart = FilePersister.getInstance().readString("CACHE_APPSTART");
                    JsonObject cacheConfig = JsonParser.parseString(cachedAppStart).getAsJsonObject();
                    JsonObject result = cacheConfig.get("result").getAsJsonObject();
                    return result.get("ConfigService").getAsString();
                } catch (Exception ioException) {
                    Logger.LogError("AppStartTask: Cache file CACHE_APPSTART not found or could not be read." + ioException.getMessage());
                    ioException.printStackTrace();
                }
                return null;
            }
        }

        Reader in = response.body().charStream();
        JsonObject object = JsonParser.parseReader(in).getAsJsonObject();
        // The response is closed only after the whole body has been parsed, because the reader
        // streams from it.
        response.close();

        String persistedAppStart = null;

        try {
            //Get persisted appstart to compare field value
            persistedAppStart = FilePersister.getInstance().readString("CACHE_APPSTART");
        } catch (Exception fnfe) {
            Logger.LogError("AppStartTask: Cache file CACHE_APPSTART not found or could not be read.");
        }

        // A null cache means there is nothing to compare with, so the fresh document is stored as
        // is and its address returned. A failed write is logged but does not stop that return.
        if (persistedAppStart == null) {
            //No cache results yet ==> write to cache
            try {
                FilePersister.getInstance().persistString(object.toString(), "CACHE_APPSTART");
                FilePersister.getInstance().persistString(String.valueOf(System.currentTimeMillis()), "CACHE_APPSTART_LAST_WRITE");
                Logger.Log("AppStartTask: Saving new appstart with content: " + object.toString());
            } catch (Exception ioE) {
                Logger.LogError("AppStartTask: Persisting new config to filesystem failed. " + ioE.getMessage());
                ioE.printStackTrace();
            }
            JsonElement resultElem = object.get("result");
            JsonObject result = resultElem.getAsJsonObject();
            return result.get("ConfigService").getAsString();
        }

        //Compare result of cache
        JsonObject cache = JsonParser.parseString(persistedAppStart).getAsJsonObject();
        JsonObject result = cache.get("result").getAsJsonObject();

        // Only the Modified strings are compared. For example, a cached "A" and a fresh "A" count
        // as a hit and the method returns "". A fresh "B" counts as a miss, and the new document
        // replaces the cache.
        if (result.get("Modified").getAsString().equals(object.get("result").getAsJsonObject().get("Modified").getAsString())) {
            Logger.Log("AppStartTask: Modified is same. Did nothing.");

            //Cache hit :)
            //Just update the last cache write - do not update the actual cache.
            FilePersister.getInstance().persistString(String.valueOf(System.currentTimeMillis()), "CACHE_APPSTART_LAST_WRITE");
            // The empty string tells the caller that nothing changed, unlike the address that the
            // other branches return.
            return "";
        } else {
            Logger.Log("AppStartTask: Modified is not the same.");
            //Cache miss :(
            try {
                FilePersister.getInstance().persistString(object.toString(), "CACHE_APPSTART");
                FilePersister.getInstance().persistString(String.valueOf(System.currentTimeMillis()), "CACHE_APPSTART_LAST_WRITE");
            } catch (Exception ioE) {
                Logger.LogError("AppStartTask: Persisting new appstart to filesystem failed. " + ioE.getMessage());
            }

            JsonElement resultElem = object.get("result");
            JsonObject settings = resultElem.getAsJsonObject();
            return settings.get("ConfigService").getAsString();
        }
    }
}
