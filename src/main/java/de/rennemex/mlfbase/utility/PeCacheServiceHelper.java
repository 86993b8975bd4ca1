/*
 * Reports whether the config comes from cache service V2. A new AppConfig and a new settings
 * object are created on every call, and nothing is kept here.
 */
package de.rennemex.mlfbase.utility;

import de.rennemex.mlfbase.utility.config.AppConfig;

/** Which cache service the config comes from. */
public class PeCacheServiceHelper {

    public static class CacheServiceConfigSettings {
        /** The cache service V2 serves the config (App module CacheServiceVersionConfig >= 2). */
        public boolean isV2;
    }

    public static CacheServiceConfigSettings getCacheServiceConfigSettings() {
        CacheServiceConfigSettings settings = new CacheServiceConfigSettings();
        settings.isV2 = new AppConfig().isCacheServiceConfigActive();
        return settings;
    }
}
