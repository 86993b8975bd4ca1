/*
 * Static, non-instantiable access point to the dashboard settings. On first use of the class, it
 * asks PEConfigReader for the first feature of type Dashboard, keeps that name, and caches the
 * matching ConfigModule in shared static fields. Most getters read one key from that cached
 * module. The tile getters instead look up a separate module for the tile feature name they are
 * given. refresh() repeats the lookup, so changed configuration is seen only after it is called.
 * Call the getters that use the cached module only when exists() returns true, because they
 * dereference it without a null check.
 */
package de.rennemex.mlfbase.utility.config;

import android.graphics.Color;
import android.text.TextUtils;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * Class to provide easy access to config settings for dashboard.
 */
public class DashboardConfig {

    /**
     * Public limits and key names for callers; VALID_FROM_FIELD and VALID_UNTIL_FIELD equal the
     * keys read by getBannerValidFromField and getBannerValidUntilField.
     */
    public static final int DASHBOARD_MAX_ITEMS = 6;
    public static final int DASHBOARD_MAX_COLUMNS = 3;
    public static final String VALID_FROM_FIELD = "BannerValidFromField";
    public static final String VALID_UNTIL_FIELD = "BannerValidUntilField";

    /**
     * Fixed value returned by getMarginPercent; it is not read from the configuration.
     */
    private static final int DASHBOARD_MARGIN_PERCENT = 5;
    /**
     * Shared state written only by initialize(); dashboard is null when no dashboard feature is
     * configured.
     */
    private static ConfigModule dashboard;
    private static String featureName;

    static {
        // Runs once when the class is initialized, so the first getter call already sees a
        // resolved module.
        initialize();
    }

    private DashboardConfig() {
    }

    private static void initialize() {
        // A null or empty feature name skips the module lookup and leaves dashboard null, which
        // exists() then reports as false.
        featureName = PEConfigReader.getFirstFeatureName(Feature.Dashboard);
        dashboard = !TextUtils.isEmpty(featureName) ? PEConfigReader.getModuleByString(featureName) : null;
    }

    public static boolean exists() {
        return dashboard != null;
    }

    public static void refresh() {
        initialize();
    }

    public static String getTitleImage() {
        return dashboard.getString("TitleImage");
    }

    public static String getTitleText() {
        return dashboard.getString("TitleText");
    }

    public static String getTitleAnalytics() {
        // Resolved through a ConfigModuleWrapper built from the stored feature name rather than
        // through the cached module.
        return new ConfigModuleWrapper(featureName).getTitleAnalytics();
    }

    public static String getDashboardDefaultIcon() {
        return dashboard.getString("DashboardDefaultIcon");
    }

    public static int getDashboardTextColor(String dashboardTileFeatureName) {
        // Each tile call resolves the module for its own feature name. For a null name the result
        // is Color.BLACK without reading the module; otherwise it is the tile's
        // DashboardTextColor.
        ConfigModule featureModule = PEConfigReader.getModuleByString(dashboardTileFeatureName);
        return dashboardTileFeatureName != null ? featureModule.getColorAsInt("DashboardTextColor") : Color.BLACK;
    }

    public static String getDashboardText1(String dashboardTileFeatureName) {
        // Same pattern as the text colour: a null tile name yields an empty string, otherwise the
        // module's DashboardText1 value.
        ConfigModule featureModule = PEConfigReader.getModuleByString(dashboardTileFeatureName);
        return dashboardTileFeatureName != null ? featureModule.getString("DashboardText1") : "";
    }

    public static String getDashboardText2(String dashboardTileFeatureName) {
        ConfigModule featureModule = PEConfigReader.getModuleByString(dashboardTileFeatureName);
        return dashboardTileFeatureName != null ? featureModule.getString("DashboardText2") : "";
    }

    public static float getBannerDuration() {
        return dashboard.getFloat("BannerDuration");
    }

    public static String getBannerValidFromField() {
        return dashboard.getString("BannerValidFromField");
    }

    public static String getBannerValidUntilField() {
        return dashboard.getString("BannerValidUntilField");
    }

    public static String getBannerArticleService() {
        return dashboard.getString("BannerArticleService");
    }

    public static String getBannerImageField() {
        return dashboard.getString("BannerImageField");
    }

    public static String getBannerBackColorField() {
        return dashboard.getString("BannerBackColorField");
    }

    public static String getBannerIconField() {
        return dashboard.getString("BannerIconField");
    }

    public static String getBannerBannerImageService() {
        return dashboard.getString("BannerImageService");
    }

    public static boolean getBannerImageCacheEnabled() {
        return dashboard.getBool("BannerImageCacheEnabled");
    }

    public static int getBannerImageCacheExpirationIntervalInDays() {
        return dashboard.getInt("BannerImageCacheExpirationIntervalInDays");
    }

    public static String getBannerPeServiceId() {
        return dashboard.getString("BannerPeServiceId");
    }

    public static String getBannerFontColorField() {
        return dashboard.getString("BannerFontColorField");
    }

    public static String getBannerSortField() {
        return dashboard.getString("BannerSortField");
    }

    public static String getBannerDefaultImage() {
        return dashboard.getString("BannerDefaultImage");
    }

    public static String getBannerDefaultBackColor() {
        return dashboard.getString("BannerDefaultBackColor");
    }

    public static String getBannerDefaultIcon() {
        return dashboard.getString("BannerDefaultIcon");
    }

    public static int getBannerDefaultFontColor() {
        return dashboard.getColorAsInt("BannerDefaultFontColor");
    }

    public static String getBannerDefaultText1() {
        return dashboard.getString("BannerDefaultText1");
    }

    public static String getBannerDefaultText2() {
        return dashboard.getString("BannerDefaultText2");
    }

    public static String getBannerText1Field() {
        return dashboard.getString("BannerText1Field");
    }

    public static String getBannerText2Field() {
        return dashboard.getString("BannerText2Field");
    }

    public static String getBannerCategory() {
        return dashboard.getString("BannerCategory");
    }

    public static String getBannerFeatureItemField() {
        return dashboard.getString("BannerFeatureItemField");
    }

    public static String getBannerFeatureField() {
        return dashboard.getString("BannerFeatureField");
    }

    public static boolean isBannerUseArticles() {
        return dashboard.getBool("BannerUseArticles");
    }

    /**
     * Fixed limit of 999 banners, not configurable.
     */
    public static int getBannerMaxCount() {
        return 999;
    }

    /**
     * Sort order is fixed to ascending, independent of the configured BannerSortField.
     */
    public static String getBannerSortOrder() {
        return "Asc";
    }

    public static int getMarginPercent() {
        return DASHBOARD_MARGIN_PERCENT;
    }
}
