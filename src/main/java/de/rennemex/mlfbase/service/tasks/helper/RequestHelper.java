package de.rennemex.mlfbase.service.tasks.helper;

import de.rennemex.mlfbase.utility.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Synchronous GET requests for the tasks; they run off the UI thread. A failed request gives null.
 */
public class RequestHelper {
    private static RequestHelper instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized RequestHelper getInstance() {
        if (instance == null) {
            instance = new RequestHelper();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Response getResponseFromUrl(String url) {
        return getResponseFromUrl(url, null);
    }

    /** The api key, when given, goes in the "AppKey" header. */
    public Response getResponseFromUrl(String url, String apiKey) {
        try {
            Request.Builder request = new Request.Builder().url(url);
            if (apiKey != null) {
                request.header("AppKey", apiKey);
            }
            return client.newCall(request.build()).execute();
        } catch (Exception e) {
            Logger.LogError("RequestHelper: " + url + " failed: " + e.getMessage());
            return null;
        }
    }
}
