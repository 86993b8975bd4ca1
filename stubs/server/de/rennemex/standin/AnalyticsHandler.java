// Stand-in server for the app's back ends, for runs and tests: the analytics endpoint (Measurement
// Protocol v1). The app sends its hits to the preference GA.BaseUrlKey = "{{BASE}}/collect":
//   GET  /collect?v=1&tid=..&cid=..&t=pageview|event|timing&...   or
//   POST /collect  with the same parameters as a form body
//   -> 200 with no body, as the real endpoint answers every hit; the response is not read.
// The hits it took are kept in arrival order, each as its decoded parameters, for tests to read.
package de.rennemex.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AnalyticsHandler extends Handler {
    public static final String PATH = "/collect";

    AnalyticsHandler(StandInServer server) {
        super(server, PATH);
    }

    /** The hits the server took, oldest first: the query of a GET, the form body of a POST. */
    public static List<Map<String, String>> hits(StandInServer server) {
        List<Map<String, String>> hits = new ArrayList<>();
        for (Exchange exchange : server.requests(PATH)) {
            hits.add("POST".equals(exchange.method) ? Exchange.parseQuery(exchange.body) : exchange.params);
        }
        return hits;
    }

    /** The first event hit of a category, null while there is none. */
    public static Map<String, String> event(StandInServer server, String category) {
        for (Map<String, String> hit : hits(server)) {
            if ("event".equals(hit.get("t")) && category.equals(hit.get("ec"))) {
                return hit;
            }
        }
        return null;
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        if (!"GET".equals(exchange.method) && !"POST".equals(exchange.method)) {
            exchange.status(405);
            return;
        }
        exchange.status(200);
    }
}
