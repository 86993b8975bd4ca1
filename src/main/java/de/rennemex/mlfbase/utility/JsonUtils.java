/*
 * Helpers for reading and reshaping Gson arrays of article objects: lookups by field, getters that
 * tolerate missing keys, filtering by a date window, sorting and truncating. Lookups scan in order
 * and stop at the first match. getString and getBool go through getJsonElement, so a missing key,
 * a JSON null and an empty property name all give the fallback. Most methods assume every element
 * is a JSON object.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.rennemex.mlfbase.types.ConfigModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsonUtils {
    /**
     * Returns an empty JsonObject, not null, when nothing matches, unlike findItemByArticleNumber.
     */
    public static JsonObject findItemByArticleGuid(JsonArray articleItems, String articleGuid) {
        JsonObject result = new JsonObject();
        for (JsonElement item : articleItems) {
            if (item.getAsJsonObject().has("ArticleGuid") && item.getAsJsonObject().get("ArticleGuid").getAsString().equals(articleGuid)) {
                result = item.getAsJsonObject();
                break;
            }
        }
        return result;
    }

    /**
     * i is advanced before the test, so on a match it holds that element's index; for [A,B,C] and
     * B it is 1. The found flag is needed because after a full miss i equals size-1.
     */
    public static int findItemIndexByArticleNumber(JsonArray articleItems, String articleNumber) {
        boolean found = false;
        int foundIndex = -1, i = -1;
        for (JsonElement item : articleItems) {
            i++;
            if (item.getAsJsonObject().has("ArticleNumber") && item.getAsJsonObject().get("ArticleNumber").getAsString().equals(articleNumber)) {
                found = true;
                break;
            }
        }
        if (found)
            foundIndex = i;

        return foundIndex;
    }

    /**
     * Returns -1 for a null array, an empty field name or an empty value. Elements whose field is
     * JSON null are skipped. Values are compared as strings, so a numeric 5 matches "5".
     */
    public static int findItemIndexByField(JsonArray articleItems, String fieldName, String value) {
        int foundIndex = -1;
        if (articleItems != null && !TextUtils.isEmpty(fieldName) && !TextUtils.isEmpty(value)) {
            boolean found = false;
            int i = -1;
            for (JsonElement item : articleItems) {
                JsonObject jsonObject = item.getAsJsonObject();
                i++;
                if (jsonObject.has(fieldName) && !jsonObject.get(fieldName).isJsonNull()) {
                    if (value.equals(item.getAsJsonObject().get(fieldName).getAsString())) {
                        found = true;
                        break;
                    }
                }
            }
            if (found)
                foundIndex = i;
        }

        return foundIndex;
    }

    /**
     * Returns null when no element has the article number.
     */
    public static JsonObject findItemByArticleNumber(JsonArray articleItems, String articleNumber) {
        int foundIndex = findItemIndexByArticleNumber(articleItems, articleNumber);
        if (foundIndex > -1) {
            return articleItems.get(foundIndex).getAsJsonObject();
        }

        return null;
    }

    /**
     * Returns null for a missing key, a JSON null or an empty property name.
     */
    public static String getString(JsonObject jsonObject, String propName) {
        JsonElement jsonElement = getJsonElement(jsonObject, propName);

        if (jsonElement == null || jsonElement.isJsonNull()) {
            return null;
        } else {
            return jsonElement.getAsString();
        }
    }

    public static String getString(JsonObject jsonObject, String propName, String valueIfNotFound) {
        String value = getString(jsonObject, propName);
        if (value != null) {
            return value;
        } else {
            return valueIfNotFound;
        }
    }

    public static String getString(JsonElement jsonElement, String propName, String valueIfNotFound) {
        return getString(jsonElement.getAsJsonObject(), propName, valueIfNotFound);
    }

    public static String getString(JsonArray jsonArray, int position, String propName, String valueIfNotFound) {
        return getString(jsonArray.get(position), propName, valueIfNotFound);
    }

    public static String getString(JsonArray jsonArray, int position, String propName) {
        return getString(jsonArray.get(position), propName, null);
    }

    /**
     * Throws when the element lacks ArticleGuid; use getString for a tolerant read.
     */
    public static String getArticleGuid(JsonArray jsonArray, int position) {
        return jsonArray.get(position).getAsJsonObject().get("ArticleGuid").getAsString();
    }

    public static String getArticleNumber(JsonArray jsonArray, int position) {
        return jsonArray.get(position).getAsJsonObject().get("ArticleNumber").getAsString();
    }

    /**
     * Returns false for a missing key, a JSON null or an empty property name.
     */
    public static boolean getBool(JsonObject jsonObject, String propName) {
        JsonElement jsonElement = getJsonElement(jsonObject, propName);

        if (jsonElement == null || jsonElement.isJsonNull()) {
            return false;
        } else {
            return jsonElement.getAsBoolean();
        }
    }

    /**
     * jsonObject must not be null; only an empty property name is guarded.
     */
    private static JsonElement getJsonElement(JsonObject jsonObject, String propName) {
        if (TextUtils.isEmpty(propName)) {
            return null;
        }

        if (jsonObject.has(propName)) {
            return jsonObject.get(propName);
        } else {
            return null;
        }
    }

    /**
     * The two setting names are looked up in the module config to get the item field names that
     * hold the dates. Items are kept only while now lies in the window. Items whose dates do not
     * parse are dropped, while a missing date field throws, because those reads sit outside the
     * try.
     */
    public static JsonArray cleanUpExpiredItems(JsonArray articleItems, String featureName, String validFromSettingName, String validUntilSettingName) {
        ConfigModule moduleConfig = PEConfigReader.getModuleByString(featureName);
        String validFromValue = moduleConfig.getString(validFromSettingName);
        String validUntilValue = moduleConfig.getString(validUntilSettingName);

        JsonArray result = new JsonArray();
        for (JsonElement item : articleItems) {
            String from = item.getAsJsonObject().get(validFromValue).getAsString();
            String until = item.getAsJsonObject().get(validUntilValue).getAsString();

            try {
                // Dates are parsed as dd.MM.yyyy at midnight in the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                Long fromTimestamp = sdf.parse(from).getTime();
                Long untilTimestamp = sdf.parse(until).getTime();
                untilTimestamp = untilTimestamp + 86400000L - 1L; // add one day (full day - 1ms)
                Long currentTimeStamp = System.currentTimeMillis();

                // Both ends are inclusive: with until 31.12.2020 an item stays valid through
                // 23:59:59.999 of that day.
                if (fromTimestamp <= currentTimeStamp && untilTimestamp >= currentTimeStamp) {
                    result.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Every element must have Name; Data is read from the first element whose Name equals
     * nameValue. An empty nameValue leaves the result null before the optional
     * StringUtils.emptyIfNull step.
     */
    public static String findDataInArticleItems(JsonArray articleItems, String nameValue, boolean emptyIfNull) {
        String result = null;
        if (!TextUtils.isEmpty(nameValue)) {
            for (JsonElement item : articleItems) {
                if (item.getAsJsonObject().get("Name").getAsString().equals(nameValue)) {
                    result = item.getAsJsonObject().get("Data").getAsString();
                    break;
                }
            }
        }

        if (emptyIfNull) {
            result = StringUtils.emptyIfNull(result);
        }

        return result;
    }

    /**
     * Sorts ascending and ignores case.
     */
    public static JsonArray sort(JsonArray data, String sortProperty) {
        return sort(data, sortProperty, true);
    }

    private static JsonArray sort(JsonArray data, String sortProperty, boolean ignoreCase) {
        return sort(data, sortProperty, ignoreCase, true);
    }

    /**
     * Null or JSON-null input is returned unchanged. Otherwise the array is turned into a list
     * through Gson, sorted and turned back into a new JsonArray.
     */
    public static JsonArray sort(JsonArray data, String sortProperty, boolean ignoreCase, boolean sortTypeAsc) {
        if (data == null || data.isJsonNull())
            return data;

        Gson gson = new Gson();

        // Convert JsonArray to List<JsonElement>
        ArrayList<JsonElement> jsonElements = gson.fromJson(data, new TypeToken<List<JsonElement>>() {
        }.getType());

        // Sort list
        Collections.sort(jsonElements, (a, b) -> {
            // Descending order swaps a and b instead of negating the result.
            try {
                int result = 0;
                if (sortTypeAsc) {
                    if (ignoreCase)
                        result = a.getAsJsonObject().get(sortProperty).getAsString().compareToIgnoreCase(b.getAsJsonObject().get(sortProperty).getAsString());
                    else
                        result = a.getAsJsonObject().get(sortProperty).getAsString().compareTo(b.getAsJsonObject().get(sortProperty).getAsString());
                } else {
                    if (ignoreCase)
                        result = b.getAsJsonObject().get(sortProperty).getAsString().compareToIgnoreCase(a.getAsJsonObject().get(sortProperty).getAsString());
                    else
                        result = b.getAsJsonObject().get(sortProperty).getAsString().compareTo(a.getAsJsonObject().get(sortProperty).getAsString());
                }
                return result;
            } catch (JsonParseException | NullPointerException e) {
                // Elements lacking the property compare as equal to anything, and the stable
                // Collections.sort keeps such pairs in their order.
                return 0;
            }
        });

        // Convert sorted list to jsonArray
        return (JsonArray) gson.toJsonTree(jsonElements, new TypeToken<List<JsonElement>>() {
        }.getType());
    }

    /**
     * Keeps the first count elements. A count of zero or less gives an empty array, and a count
     * above the size keeps all of them.
     */
    public static JsonArray slice(JsonArray jsonArray, int count) {
        JsonArray result = new JsonArray();

        int i = 0;
        for (JsonElement item : jsonArray) {
            i++;
            if (i > count)
                break;

            result.add(item.getAsJsonObject());
        }

        return result;
    }
}
