// Stand-in server for the app's back ends, for runs and tests: the article lookups of scan & go,
// under the ScanGo module's PeApiUrl ({{BASE}}/scango).
//   GET /scango/GetArticle?Ean=<ean>                                  -> the articles with that "Ean"
//   GET /scango/GetAllArticlesByArticleNumber?ArticleNumber=<number>  -> the articles with that "ArticleNumber"
//   Answer: a JSON array of the matching articles of articles/scango.json ({"articles":[...]}), [] when
//   none matches. Header AppKey: the PeApiAppKey of the ScanGo module; wrong or missing key: 401.
package de.rennemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;

class ScanGoHandler extends Handler {

    ScanGoHandler(StandInServer server) {
        super(server, "/scango/");
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        String appKey = data().moduleValue("ScanGo", "PeApiAppKey");
        if (appKey == null || !appKey.equals(exchange.header("AppKey"))) {
            exchange.status(401);
            return;
        }
        switch (exchange.subPath(path)) {
            case "GetArticle":
                exchange.json(articlesWith("Ean", exchange.param("Ean")));
                break;
            case "GetAllArticlesByArticleNumber":
                exchange.json(articlesWith("ArticleNumber", exchange.param("ArticleNumber")));
                break;
            default:
                exchange.status(404);
        }
    }

    /** The articles whose field has the value. */
    private JsonArray articlesWith(String field, String value) {
        JsonArray found = new JsonArray();
        String articles = data().articles("scango", null);
        if (articles == null || value == null) {
            return found;
        }
        for (JsonElement article : JsonParser.parseString(articles).getAsJsonObject().getAsJsonArray("articles")) {
            JsonElement fieldValue = article.getAsJsonObject().get(field);
            if (fieldValue != null && value.equals(fieldValue.getAsString())) {
                found.add(article);
            }
        }
        return found;
    }
}
