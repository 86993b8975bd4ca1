// Stand-in server for the app's back ends, for runs and tests: the Azure Mobile Services cache
// (App module AzureServiceUrl = "{{BASE}}/azure"; header X-ZUMO-APPLICATION = AzureServiceKey, else 401).
// Tables answer the rows of the app named in the query (none for another app):
//   GET  /azure/tables/ConfigCache?AppName&Hash&Os&AppVersion[&$orderby=id asc]
//        -> [{"id":"1","Value":"<config>"|"304","Hash":"<md5>"}]
//   GET  /azure/tables/ArticleCache?Query&App&Hash -> [{"id":"1","Value":"<module data>"|"304","Hash":..}]
//        for the module data that Query (a module URL, Udid removed) names, [] when there is none
// APIs (an unknown app in the body: 404):
//   POST /azure/api/checkforimageupdates {"AppName":..,"Queries":[{"Query","Hash","ExpirationDate"}]}
//        -> {"items":[{"Query","Hash":"<md5 of the image>"}]} for the images that exist
//   POST /azure/api/refreshconfigcache|refresharticlecache|refreshimagecache {"App":..} -> {"Result":"OK"}
package de.rennemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

class AzureHandler extends Handler {

    AzureHandler(StandInServer server) {
        super(server, "/azure/");
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        String key = data().moduleValue("App", "AzureServiceKey");
        if (key == null || !key.equals(exchange.header("X-ZUMO-APPLICATION"))) {
            exchange.status(401);
            return;
        }
        String appName = data().appName();
        switch (exchange.method + " " + exchange.subPath(path)) {
            case "GET tables/ConfigCache":
                exchange.json(rows(appName.equals(exchange.param("AppName")) ? data().config() : null, exchange.param("Hash")));
                break;
            case "GET tables/ArticleCache":
                String query = exchange.param("Query");
                exchange.json(rows(appName.equals(exchange.param("App")) && query != null ? data().articlesForQuery(query) : null, exchange.param("Hash")));
                break;
            case "POST api/checkforimageupdates": {
                JsonObject body = JsonParser.parseString(exchange.body).getAsJsonObject();
                if (!appName.equals(string(body, "AppName"))) {
                    exchange.status(404);
                } else {
                    exchange.json(imageUpdates(body));
                }
                break;
            }
            case "POST api/refreshconfigcache":
            case "POST api/refresharticlecache":
            case "POST api/refreshimagecache": {
                JsonObject body = JsonParser.parseString(exchange.body).getAsJsonObject();
                if (!appName.equals(string(body, "App"))) {
                    exchange.status(404);
                } else {
                    exchange.json(resultOk());
                }
                break;
            }
            default:
                exchange.status(404);
        }
    }

    /** The table rows: one for the value, none when there is no value. */
    private static JsonArray rows(String value, String callerHash) {
        JsonArray rows = new JsonArray();
        if (value != null) {
            JsonObject row = valueAndHash(value, callerHash);
            row.addProperty("id", "1");
            rows.add(row);
        }
        return rows;
    }
}
