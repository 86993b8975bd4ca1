/*
 * Null-tolerant emptiness checks for collections and Gson arrays, plus a reverse lookup in a map.
 */
package de.rennemex.mlfbase.utility;

import com.google.gson.JsonArray;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(JsonArray array) {
        return array == null || array.size() == 0;
    }

    /** The first key mapped to the value, or null. */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        // A linear scan. When several keys hold the value, the first in the map's iteration order
        // wins, and looking up null always gives null.
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
