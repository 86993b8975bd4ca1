// Stand-in for the Azure Mobile Services Android client, which is not served: only the members
// this app calls.
package com.microsoft.windowsazure.mobileservices;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * A query on one table: GET &lt;serviceUrl&gt;/tables/&lt;name&gt; with the added parameters in call
 * order, then $orderby if set. The answer is a JSON array of rows.
 */
public class MobileServiceTable<E> {

    private static final Gson gson = new Gson();

    private final MobileServiceClient client;
    private final HttpUrl.Builder url;
    private final Type listType;
    private String orderBy;

    MobileServiceTable(MobileServiceClient client, String name, Class<E> rowClass) {
        this.client = client;
        this.url = client.tableUrl(name);
        this.listType = TypeToken.getParameterized(List.class, rowClass).getType();
    }

    public MobileServiceTable<E> parameter(String name, String value) {
        url.addQueryParameter(name, value);
        return this;
    }

    public MobileServiceTable<E> orderBy(String field, QueryOrder order) {
        orderBy = field + (order == QueryOrder.Ascending ? " asc" : " desc");
        return this;
    }

    public void execute(final TableQueryCallback<E> callback) {
        HttpUrl.Builder query = url.build().newBuilder();
        if (orderBy != null) {
            // Added as encoded so that "$" stays literal; the space is still sent as %20.
            query.addEncodedQueryParameter("$orderby", orderBy);
        }
        client.send(client.newRequest(query.build()).get().build(), (content, exception) -> {
            if (exception != null) {
                callback.onCompleted(null, 0, exception, null);
                return;
            }
            List<E> result;
            try {
                result = gson.fromJson(content, listType);
            } catch (JsonParseException e) {
                callback.onCompleted(null, 0, e, null);
                return;
            }
            if (result == null) {
                // An empty body holds no array; the callers need a list whenever there is no error.
                callback.onCompleted(null, 0, new JsonParseException("No rows in answer"), null);
                return;
            }
            // The response argument is always null here, unlike the library, which passes the
            // service's response.
            callback.onCompleted(result, result.size(), null, null);
        });
    }
}
