// Stand-in server for the app's back ends, for runs and tests: the cache service V2 (App module
// CacheServiceV2Url = "{{BASE}}/cacheservice"; header AppKey = CacheServiceV2Key, else 401;
// an unknown AppName: 404).
//   GET  /cacheservice/config?AppName&AppVersion&Os&Hash      -> {"Value":"<config>"|"304","Hash":"<md5>"}
//   GET  /cacheservice/articles?AppName&Query&Hash             -> the same for the module data that
//        Query (a module URL, Udid removed) names; no data: 404
//   POST /cacheservice/images?AppName  {"Queries":[{"Query","Hash","ExpirationDate"}]}
//        -> {"items":[{"Query","Hash":"<md5 of the image>"}]} for the images that exist
//   POST /cacheservice/refreshconfigcache|refresharticlecache|refreshimagecache?AppName -> {"Result":"OK"}
package de.rennemex.standin;

import com.google.gson.JsonParser;

import java.io.IOException;

class CacheServiceHandler extends Handler {

    CacheServiceHandler(StandInServer server) {
        super(server, "/cacheservice/");
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        String key = data().moduleValue("App", "CacheServiceV2Key");
        if (key == null || !key.equals(exchange.header("AppKey"))) {
            exchange.status(401);
            return;
        }
        if (!data().appName().equals(exchange.param("AppName"))) {
            exchange.status(404);
            return;
        }
        switch (exchange.method + " " + exchange.subPath(path)) {
            case "GET config":
                exchange.json(valueAndHash(data().config(), exchange.param("Hash")));
                break;
            case "GET articles":
                String articles = exchange.param("Query") != null ? data().articlesForQuery(exchange.param("Query")) : null;
                if (articles == null) {
                    exchange.status(404);
                } else {
                    exchange.json(valueAndHash(articles, exchange.param("Hash")));
                }
                break;
            case "POST images":
                exchange.json(imageUpdates(JsonParser.parseString(exchange.body).getAsJsonObject()));
                break;
            case "POST refreshconfigcache":
            case "POST refresharticlecache":
            case "POST refreshimagecache":
                exchange.json(resultOk());
                break;
            default:
                exchange.status(404);
        }
    }
}
