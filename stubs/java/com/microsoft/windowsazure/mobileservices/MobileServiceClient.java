// Stand-in for the Azure Mobile Services Android client, which is not served: only the members
// this app calls.
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Talks to a mobile service over HTTP. Every call is sent asynchronously, and its callback runs
 * on the HTTP client's thread.
 */
public class MobileServiceClient {

    static final String APPLICATION_KEY_HEADER = "X-ZUMO-APPLICATION";

    private static final MediaType JSON = MediaType.get("application/json");
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final HttpUrl serviceUrl;
    private final String appKey;

    /**
     * @throws MalformedURLException when serviceUrl is not an http or https URL.
     */
    public MobileServiceClient(String serviceUrl, String appKey, Context context) throws MalformedURLException {
        HttpUrl url = serviceUrl == null ? null : HttpUrl.parse(serviceUrl);
        if (url == null) {
            throw new MalformedURLException("Invalid service URL: " + serviceUrl);
        }
        this.serviceUrl = url;
        // The context argument is dropped in this stub, whereas the library's client keeps it and
        // returns it from getContext.
        this.appKey = appKey;
    }

    /**
     * Starts a query on the table; rows are mapped to the fields of rowClass by name.
     */
    public <E> MobileServiceTable<E> getTable(String name, Class<E> rowClass) {
        return new MobileServiceTable<>(this, name, rowClass);
    }

    /**
     * Sends body as JSON to &lt;serviceUrl&gt;/api/&lt;apiName&gt; with the given method; parameters
     * may be null.
     */
    public void invokeApi(String apiName, JsonElement body, String httpMethod, List<Pair<String, String>> parameters,
                          final ApiJsonOperationCallback callback) {
        HttpUrl.Builder url = serviceUrl.newBuilder()
                .addPathSegment("api")
                .addPathSegment(apiName);
        if (parameters != null) {
            for (Pair<String, String> parameter : parameters) {
                url.addQueryParameter(parameter.first, parameter.second);
            }
        }
        Request request = newRequest(url.build())
                .method(httpMethod, RequestBody.create(JSON, body.toString().getBytes(StandardCharsets.UTF_8)))
                .build();

        send(request, (content, exception) -> {
            if (exception != null) {
                callback.onCompleted(null, exception, null);
                return;
            }
            JsonElement result;
            try {
                result = JsonParser.parseString(content);
            } catch (JsonParseException e) {
                callback.onCompleted(null, e, null);
                return;
            }
            // The ServiceFilterResponse is always null in this stub, whereas the library passes
            // the service's response.
            callback.onCompleted(result, null, null);
        });
    }

    HttpUrl.Builder tableUrl(String name) {
        return serviceUrl.newBuilder()
                .addPathSegment("tables")
                .addPathSegment(name);
    }

    Request.Builder newRequest(HttpUrl url) {
        return new Request.Builder()
                .url(url)
                .header(APPLICATION_KEY_HEADER, appKey);
    }

    /**
     * Enqueues the request. The handler gets the body of a 2xx answer, or else the exception.
     */
    void send(Request request, final ResultHandler handler) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.onResult(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String content;
                try (ResponseBody body = response.body()) {
                    content = body.string();
                } catch (IOException e) {
                    handler.onResult(null, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    handler.onResult(null, new IOException("HTTP " + response.code() + ": " + content));
                    return;
                }
                handler.onResult(content, null);
            }
        });
    }

    interface ResultHandler {
        void onResult(String content, Exception exception);
    }
}
