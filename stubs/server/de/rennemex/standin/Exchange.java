// Stand-in server for the app's back ends, for runs and tests: one request as the handlers read it
// (and as the server records it for tests), and the answer sent to it.
package de.rennemex.standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Exchange {
    public final String method;
    /** The path, e.g. "/pe/lexicon". */
    public final String path;
    /** The raw query ("" when there is none). */
    public final String query;
    /** The decoded query parameters (the first value of each). */
    public final Map<String, String> params;
    /** The request body as text ("" when there is none). */
    public final String body;
    /** The status of the answer, 0 until one is sent. */
    public volatile int status;

    private final Headers headers = new Headers();
    private final HttpExchange http;
    /** Records the exchange once its status is known, before the answer leaves. */
    private final StandInServer server;

    Exchange(HttpExchange http, StandInServer server) throws IOException {
        this.http = http;
        this.server = server;
        method = http.getRequestMethod();
        path = http.getRequestURI().getRawPath();
        query = http.getRequestURI().getRawQuery() != null ? http.getRequestURI().getRawQuery() : "";
        params = parseQuery(query);
        headers.putAll(http.getRequestHeaders());
        body = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The decoded parameters of a query "a=1&b=2" (no leading "?"). */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(name, value);
        }
        return Collections.unmodifiableMap(params);
    }

    public String param(String name) {
        return params.get(name);
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The path below the handler's own path, e.g. "lexicon" for "/pe/lexicon" under "/pe/". */
    public String subPath(String handlerPath) {
        return path.startsWith(handlerPath) ? path.substring(handlerPath.length()) : "";
    }

    void json(JsonElement json) throws IOException {
        send(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    void json(String json) throws IOException {
        send(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    void send(int code, String contentType, byte[] content) throws IOException {
        status = code;
        server.record(this);
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(content);
        }
    }

    /** An answer with no body. */
    void status(int code) throws IOException {
        status = code;
        server.record(this);
        http.sendResponseHeaders(code, -1);
        http.close();
    }

    void close() {
        http.close();
    }

    @Override
    public String toString() {
        return method + " " + path + (query.isEmpty() ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
    }
}
