/*
 * Loads the cached module config once into a lazily built singleton, keyed by module name in file
 * order. It derives the first-level module list and the dashboard-icon list from that map. Every
 * static lookup goes through get(), and getInstance(true) rebuilds everything after a new config
 * has been stored. Feature lookups prefer modules of the current kiosk or normal mode and fall
 * back to any mode.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.config.DashboardConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds the config stored as CACHE_CONFIG: {"modules":[{"Name":..,"Feature":..,<keys>},..]}.
 * A module listed in a SubMenu module's "SubMenuModules", or one with "FirstLevel" false (a part of
 * another feature, such as its rooms or ads), is not on the first level; a first-level
 * module with a "DashboardIcon" (a drawable name) has a dashboard tile. In kiosk mode the modules
 * named with the kiosk prefix are used, otherwise the others.
 */
public class PEConfigReader {
    private static final String KIOSK_PREFIX = "Kiosk_";

    /**
     * Replaced by getInstance(true); callers that kept the old reference still see the old data.
     */
    public static PEConfigReader instance;
    /**
     * Static and replaced wholesale at the end of each construction, so a list fetched before a
     * reload stays the old one. Its contents are only valid after get() has run.
     */
    public static List<String> firstLevelModulesWithDashboardIcons = new ArrayList<>();

    /**
     * Insertion order is the config's order, which decides which module getFirstFeatureName finds
     * first. A duplicate name replaces the earlier module but keeps its position.
     */
    private final LinkedHashMap<String, ConfigModule> modules = new LinkedHashMap<>();
    private final List<String> firstLevelModules = new ArrayList<>();

    private PEConfigReader() {
        String config = null;
        try {
            // When the read fails, config stays null and the reader ends up with no modules.
            config = FilePersister.getInstance().readString("CACHE_CONFIG");
        } catch (Exception e) {
            Logger.LogWarning("PEConfigReader: no cached config.");
        }
        if (!TextUtils.isEmpty(config)) {
            try {
                // A module without Name or Feature throws and stops the loop there; modules read
                // before it are kept, and those after it are lost.
                for (JsonElement element : JsonParser.parseString(config).getAsJsonObject().getAsJsonArray("modules")) {
                    JsonObject keys = element.getAsJsonObject();
                    ConfigModule module = new ConfigModule(keys.get("Name").getAsString(), keys.get("Feature").getAsString(), keys);
                    modules.put(module.getName(), module);
                }
            } catch (Exception e) {
                Logger.LogError("PEConfigReader: config could not be read: " + e.getMessage());
            }
        }
        // Sub-modules are gathered in a full pass first, because a SubMenu may list a module that
        // appears before it in the file.
        List<String> subModules = new ArrayList<>();
        for (ConfigModule module : modules.values()) {
            if (Feature.SubMenu.name().equals(module.getType())) {
                subModules.addAll(module.getStringListOrNew("SubMenuModules"));
            }
        }
        List<String> withIcons = new ArrayList<>();
        for (ConfigModule module : modules.values()) {
            // A module counts as first level only when it belongs to the current mode, is no
            // SubMenu child and does not set FirstLevel to false.
            if (isOfCurrentMode(module.getName()) && !subModules.contains(module.getName()) && module.getBoolOrDefault("FirstLevel", true)) {
                firstLevelModules.add(module.getName());
                if (!TextUtils.isEmpty(module.getString("DashboardIcon"))) {
                    withIcons.add(module.getName());
                }
            }
        }
        // The new list is published only once it is complete.
        firstLevelModulesWithDashboardIcons = withIcons;
    }

    private static boolean isOfCurrentMode(String moduleName) {
        // With kiosk mode active, "Kiosk_News" matches and "News" does not; with kiosk mode off it
        // is the other way round.
        return moduleName.startsWith(KIOSK_PREFIX) == App.getInstance().kioskModeActive;
    }

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized PEConfigReader getInstance(boolean reload) {
        if (reload || instance == null) {
            instance = new PEConfigReader();
        }
        return instance;
    }

    private static PEConfigReader get() {
        return getInstance(false);
    }

    /**
     * Returns null for an unknown name.
     */
    public static ConfigModule getModuleByString(String name) {
        return get().modules.get(name);
    }

    public static ConfigModule getAppModule() {
        return getModule(Feature.App);
    }

    /** The first module of the type, of the current (kiosk or normal) mode. */
    public static ConfigModule getModule(Feature feature) {
        // Returns null when the config has no module of this type.
        return getModuleByString(getFirstFeatureName(feature));
    }

    /**
     * The second pass is a fallback to a module of the other mode, for example "Chat" in kiosk
     * mode when no "Kiosk_" chat module exists.
     */
    public static String getFirstFeatureName(Feature feature) {
        for (ConfigModule module : get().modules.values()) {
            if (feature.name().equals(module.getType()) && isOfCurrentMode(module.getName())) {
                return module.getName();
            }
        }
        for (ConfigModule module : get().modules.values()) {
            if (feature.name().equals(module.getType())) {
                return module.getName();
            }
        }
        return null;
    }

    /** The feature type of the named module, or null. */
    public static Feature getFeature(String featureName) {
        ConfigModule module = getModuleByString(featureName);
        if (module == null) {
            return null;
        }
        // Matches the module's type string to an enum name; a type with no matching enum gives
        // null.
        for (Feature feature : Feature.values()) {
            if (feature.name().equals(module.getType())) {
                return feature;
            }
        }
        return null;
    }

    public static String getChatFeatureName() {
        return getFirstFeatureName(Feature.Chat);
    }

    public static String addKioskPrefix(String name) {
        return KIOSK_PREFIX + name;
    }

    public static String addKioskPrefixIfNeed(String name) {
        // Returns null unchanged, and also any name while kiosk mode is off or that already has
        // the prefix. In kiosk mode "News" becomes "Kiosk_News", and "Kiosk_News" stays as it is.
        if (name == null || !App.getInstance().kioskModeActive || name.startsWith(KIOSK_PREFIX)) {
            return name;
        }
        return addKioskPrefix(name);
    }

    public static List<String> getAllModuleNames() {
        // Returns a copy of all module names, covering both modes.
        return new ArrayList<>(get().modules.keySet());
    }

    public static List<String> getAllFirstLevelModulesArray() {
        // Returns the internal list itself, not a copy.
        return get().firstLevelModules;
    }

    /** The drawable names of the dashboard tiles on the page, in the order of firstLevelModulesWithDashboardIcons. */
    public static List<String> getDashboardIcons(int pageIndex, Context context) {
        get(); // loads the config when needed
        List<String> icons = new ArrayList<>();
        // Pages are slices of the icon list: with 9 items per page and 20 icons, page 2 covers
        // indices 18 and 19, and page 3 is empty.
        int from = pageIndex * DashboardConfig.DASHBOARD_MAX_ITEMS;
        for (int i = from; i < Math.min(from + DashboardConfig.DASHBOARD_MAX_ITEMS, firstLevelModulesWithDashboardIcons.size()); i++) {
            // The lookup finds a module, since the names come from the map built in the same
            // construction.
            icons.add(getModuleByString(firstLevelModulesWithDashboardIcons.get(i)).getString("DashboardIcon"));
        }
        return icons;
    }
}
