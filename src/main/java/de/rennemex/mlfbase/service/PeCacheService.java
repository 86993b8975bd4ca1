/*
 * Calls the cache service V2 over OkHttp. The public methods build a relative path with
 * URI-encoded query values and hand it to get or post. Both use request for the base URL and key
 * header, and send to dispatch. send enqueues the call on RequestHelper's shared client and turns
 * every outcome into exactly one callback call, with a JSON object or null. The class holds no
 * state; the base URL and key are read from AppConfig on each request.
 */
package de.rennemex.mlfbase.service;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.JsonCallback;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.config.AppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the cache service V2 (App module CacheServiceV2Url, its key CacheServiceV2Key in the
 * "AppKey" header). Every call is asynchronous; the callback gets the answer's JSON object, or null
 * when the call failed.
 */
public class PeCacheService {
    /**
     * Content type of every POST body; the body itself is the JsonObject's compact JSON text.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Answer: {"Value": config JSON or "304", "Hash": ..}. */
    public static void loadConfig(String apiKey, String appVersion, String lastHash, JsonCallback callback) {
        get("config?AppName=" + Uri.encode(apiKey) + "&AppVersion=" + Uri.encode(appVersion) + "&Os=Android&Hash=" + Uri.encode(lastHash), callback);
    }

    /** Answer: {"Value": module JSON or "304", "Hash": ..}. */
    public static void loadArticles(String apiKey, String query, String hash, JsonCallback callback) {
        get("articles?AppName=" + Uri.encode(apiKey) + "&Query=" + Uri.encode(query) + "&Hash=" + Uri.encode(hash), callback);
    }

    /** Body: {"Queries":[{"Query","Hash","ExpirationDate"}]}; answer: {"items":[{"Query","Hash"}]}. */
    public static void checkForImageUpdates(String apiKey, JsonObject body, JsonCallback callback) {
        // Only the app name goes in the query; the queries to check and their hashes travel in the
        // JSON body.
        post("images?AppName=" + Uri.encode(apiKey), body, callback);
    }

    public static void updateConfig(String apiKey, JsonCallback callback) {
        // OkHttp needs a body for a POST, so the refresh calls send an empty JSON object, "{}".
        post("refreshconfigcache?AppName=" + Uri.encode(apiKey), new JsonObject(), callback);
    }

    public static void updateArticles(String apiKey, JsonCallback callback) {
        post("refresharticlecache?AppName=" + Uri.encode(apiKey), new JsonObject(), callback);
    }

    public static void updateImages(String apiKey, JsonCallback callback) {
        post("refreshimagecache?AppName=" + Uri.encode(apiKey), new JsonObject(), callback);
    }

    private static void get(String path, JsonCallback callback) {
        send(request(path).get(), callback);
    }

    private static void post(String path, JsonObject body, JsonCallback callback) {
        send(request(path).post(RequestBody.create(JSON, body.toString())), callback);
    }

    /**
     * Reads AppConfig anew for each request, so a changed URL or key applies to the next call. A
     * base ending in "v2" becomes "v2/", so "config?AppName=a" lands at "v2/config?AppName=a"; a
     * base already ending in "/" is used as is. A missing key sends an empty AppKey header rather
     * than none.
     */
    private static Request.Builder request(String path) {
        AppConfig appConfig = new AppConfig();
        String base = appConfig.getCacheServiceUrl();
        String key = appConfig.getCacheServiceKey();
        return new Request.Builder()
                .url((base.endsWith("/") ? base : base + "/") + path)
                .header("AppKey", key != null ? key : "");
    }

    private static void send(Request.Builder request, final JsonCallback callback) {
        // OkHttp runs both callbacks on its own worker threads, so the JsonCallback must not touch
        // views directly.
        RequestHelper.getInstance().getClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and timeouts reach here, and the callback gets null, the same as
                // for a bad answer.
                Logger.LogError("PeCacheService: " + call.request().url() + " failed: " + e.getMessage());
                callback.onCompleted(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays null for a non-2xx status, an unreadable body, invalid JSON, or JSON that
                // is not an object, such as an array. All of these are caught and logged below.
                JsonObject result = null;
                try {
                    if (response.isSuccessful()) {
                        result = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    } else {
                        Logger.LogError("PeCacheService: " + call.request().url() + " answered " + response.code());
                    }
                } catch (Exception e) {
                    Logger.LogError("PeCacheService: " + e.getMessage());
                } finally {
                    // Closing in finally releases the connection even when reading or parsing
                    // failed.
                    response.close();
                }
                // Called outside the try, so it runs exactly once per answer, and an exception
                // thrown by the callback is not mistaken for a parse error.
                callback.onCompleted(result);
            }
        });
    }
}
