// Stand-in server for the app's back ends, for runs and tests: the base of the back-end handlers.
// A handler answers every request whose path starts with its own path; the server records each
// request once the status of its answer is known.
package de.rennemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

abstract class Handler implements HttpHandler {
    protected final StandInServer server;
    /** The path this handler answers, e.g. "/pe/". */
    final String path;

    Handler(StandInServer server, String path) {
        this.server = server;
        this.path = path;
    }

    /** Answers the request from the data folder. */
    protected abstract void serve(Exchange exchange) throws IOException;

    protected DataFolder data() {
        return server.data();
    }

    @Override
    public final void handle(HttpExchange http) throws IOException {
        Exchange exchange = new Exchange(http, server);
        try {
            serve(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            if (exchange.status == 0) {
                exchange.status(500);
            }
        } finally {
            exchange.close();
        }
    }

    /** The answer of the cache services: {"Value": value, "Hash": md5}, Value "304" when the caller's hash is current. */
    protected static JsonObject valueAndHash(String value, String callerHash) {
        String hash = DataFolder.md5(value);
        JsonObject answer = new JsonObject();
        answer.addProperty("Value", hash.equals(callerHash) ? "304" : value);
        answer.addProperty("Hash", hash);
        return answer;
    }

    /** The image check: {"items":[{"Query","Hash"}]} for the queried images that exist. */
    protected JsonObject imageUpdates(JsonObject request) {
        JsonArray items = new JsonArray();
        JsonElement queries = request.get("Queries");
        if (queries != null && queries.isJsonArray()) {
            for (JsonElement query : queries.getAsJsonArray()) {
                String text = query.getAsJsonObject().get("Query").getAsString();
                String hash = data().imageHash(text);
                if (hash != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("Query", text);
                    item.addProperty("Hash", hash);
                    items.add(item);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    protected static JsonObject resultOk() {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", "OK");
        return answer;
    }

    /** The string value of a member of a JSON body, or null. */
    protected static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
