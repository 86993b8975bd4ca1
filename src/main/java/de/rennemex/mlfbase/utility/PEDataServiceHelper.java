/*
 * Normalizes a raw service response into the cache-row JSON. Only the articles array is kept, and
 * any other keys are dropped.
 */
package de.rennemex.mlfbase.utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Turns a PE service answer into the value of a cache row: {"articles":[...]}. */
public class PEDataServiceHelper {

    public static String transformPEServicesResponseForCacheModel(String response) {
        JsonObject value = new JsonObject();
        JsonArray articles = new JsonArray();
        try {
            JsonElement articlesElement = JsonParser.parseString(response).getAsJsonObject().get("articles");
            // A missing or non-array "articles" leaves the empty array, so {"articles":5} gives
            // {"articles":[]}.
            if (articlesElement != null && articlesElement.isJsonArray()) {
                articles = articlesElement.getAsJsonArray();
            }
        } catch (Exception e) {
            Logger.LogError("PEDataServiceHelper: " + e.getMessage());
        }
        value.add("articles", articles);
        return value.toString();
    }
}
