/*
 * Wraps one lazily created OkHttpClient that every request shares; PeCacheService uses it too,
 * through getClient. The two-argument getResponseFromUrl blocks and hands the open Response to the
 * caller. The form post and loadAsync enqueue their calls and answer through callbacks on OkHttp's
 * worker threads. The private request builds every GET and adds the AppKey header only when a key
 * is given.
 */
package de.rennemex.mlfbase.service.tasks.helper;

import com.google.gson.JsonParser;

import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.retrofit.PeArticleServiceCallback;
import de.rennemex.mlfbase.utility.retrofit.ServiceException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP requests: synchronous GETs for the tasks (off the UI thread; a failed request gives null),
 * asynchronous form posts and article lookups.
 */
public class RequestHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static RequestHelper instance;
    /**
     * A single client, so all requests share its connection pool and threads. Connecting may take
     * 15 seconds, each read 30.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Synchronized so two threads calling at once cannot create two instances with two clients.
     */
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
        // A null key means no AppKey header is sent.
        return getResponseFromUrl(url, null);
    }

    public Response getResponseFromUrl(String url, String apiKey) {
        try {
            // execute blocks the calling thread. A non-2xx status still returns the Response, and
            // the caller must close any Response it gets.
            return client.newCall(request(url, apiKey)).execute();
        } catch (Exception e) {
            Logger.LogError("RequestHelper: " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    /** Posts the parameters as a form, asynchronously. */
    public void getResponseFromUrl(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are skipped, so {a=1, b=null} posts only a=1; an empty map posts an
            // empty form.
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        // The caller's callback gets the raw response and has to close it.
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(callback);
    }

    /** GETs a JSON array of articles asynchronously, with the api key in the "AppKey" header. */
    public void loadAsync(String url, String apiKey, final PeArticleServiceCallback callback) {
        client.newCall(request(url, apiKey)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network error becomes a ServiceException wrapping the IOException.
                callback.failure(new ServiceException(url + " failed", e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        callback.failure(new ServiceException(url + " answered " + response.code()));
                        return;
                    }
                    // Anything but a JSON array makes getAsJsonArray throw and lands in the catch.
                    // The body is already consumed, and the response closes in finally as soon as
                    // success returns, so success must take what it needs before returning.
                    callback.success(JsonParser.parseString(response.body().string()).getAsJsonArray(), response);
                } catch (Exception e) {
                    callback.failure(new ServiceException(url + " gave no article list", e));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** A GET of the URL; the api key, when given, goes in the "AppKey" header. */
    private static Request request(String url, String apiKey) {
        // url throws IllegalArgumentException for a string OkHttp cannot parse; the synchronous
        // caller catches it.
        Request.Builder request = new Request.Builder().url(url);
        if (apiKey != null) {
            request.header("AppKey", apiKey);
        }
        return request.build();
    }
}
