// Stand-in server for the app's back ends, for runs and tests: the PE module services.
//   GET /pe/<ArticleService>?Category=..&Udid=..&UserGuid=..[&ContentGroup=<g>]
//   -> articles/<ArticleService>_<g>.json when there is one, else articles/<ArticleService>.json.
//   Header AppKey: the PeApiAppKey of a module that names the service (in a key ending in
//   "ArticleService"); wrong or missing key: 401. A service no module names, or no file: 404.
package de.rennemex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class PeModuleHandler extends Handler {

    PeModuleHandler(StandInServer server) {
        super(server, "/pe/");
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        String service = exchange.subPath(path);
        Set<String> keys = appKeysOf(service);
        if (keys.isEmpty()) {
            exchange.status(404);
            return;
        }
        if (!keys.contains(exchange.header("AppKey"))) {
            exchange.status(401);
            return;
        }
        String articles = data().articles(service, exchange.param("ContentGroup"));
        if (articles == null) {
            exchange.status(404);
            return;
        }
        exchange.json(articles);
    }

    /** The PeApiAppKeys of the modules that name the service. */
    private Set<String> appKeysOf(String service) {
        Set<String> keys = new HashSet<>();
        for (JsonElement element : data().modules()) {
            JsonObject module = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : module.entrySet()) {
                if (entry.getKey().endsWith("ArticleService") && entry.getValue().isJsonPrimitive()
                        && service.equals(entry.getValue().getAsString()) && module.has("PeApiAppKey")) {
                    keys.add(module.get("PeApiAppKey").getAsString());
                }
            }
        }
        return keys;
    }
}
