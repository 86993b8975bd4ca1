/*
 * Wraps a module's keys object and reads values leniently. Every getter checks hasKey first, which
 * treats JSON null as absent, and trims strings before parsing. Missing or unreadable values fall
 * back to false, 0, an empty list or a transparent colour. The name and type are stored as given.
 */
package de.rennemex.mlfbase.types;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.ACKColorUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * One module of the config: its name, its feature type and its keys. List values are
 * comma-separated strings, colours RGBA strings.
 */
public class ConfigModule {
    private final String name;
    private final String type;
    private final JsonObject keys;

    public ConfigModule(String name, String type, JsonObject keys) {
        this.name = name;
        this.type = type;
        // A null keys object is replaced by an empty one, so no getter has to check for it.
        this.keys = keys != null ? keys : new JsonObject();
    }

    public String getName() { return name; }

    public String getType() { return type; }

    public boolean hasKey(String key) { return keys.has(key) && !keys.get(key).isJsonNull(); }

    public String getString(String key) {
        // A number or boolean value comes back as its text; an object or array value makes Gson
        // throw.
        return hasKey(key) ? keys.get(key).getAsString() : null;
    }

    public boolean getBool(String key) { return getBoolOrDefault(key, false); }

    /**
     * Same result as getBool.
     */
    public boolean getBoolOrDefault(String key) { return getBoolOrDefault(key, false); }

    public boolean getBoolOrDefault(String key, boolean defaultValue) {
        if (!hasKey(key)) {
            return defaultValue;
        }
        JsonElement value = keys.get(key);
        // Takes JSON booleans and strings: " TRUE " trims to true, while "yes" or "1" give false.
        // A non-primitive value makes getAsJsonPrimitive throw.
        return value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : Boolean.parseBoolean(value.getAsString().trim());
    }

    /**
     * The cast keeps only the low 32 bits, so 4294967297 becomes 1.
     */
    public int getInt(String key) { return (int) getLong(key); }

    public long getLong(String key) {
        try {
            // Missing, blank or non-numeric values give 0: " 42 " gives 42, and "4.5" gives 0.
            return hasKey(key) ? Long.parseLong(getString(key).trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public float getFloat(String key) {
        try {
            // "4.5" gives 4.5, and "abc" or a missing key gives 0.
            return hasKey(key) ? Float.parseFloat(getString(key).trim()) : 0f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * A missing key passes null, which gives transparent.
     */
    public int getColorAsInt(String key) { return ACKColorUtility.processColorFromRGBAString(getString(key)); }

    public List<String> getStringList(String key) { return getStringListOrNew(key); }

    public List<String> getStringListOrNew(String key) {
        List<String> list = new ArrayList<>();
        String value = getString(key);
        if (value != null) {
            // " a, ,b " gives ["a", "b"]; a missing key gives a new empty list, never null.
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
