/*
 * Turns every config module into zero, one or two request items, in config order. buildUrl
 * assembles each URL from the module's PeApiUrl, the app's PhoneID and UniqueID, and, where
 * enabled, the current content group.
 */
package de.rennemex.mlfbase.utility;

import android.net.Uri;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.types.PEModuleRequestItem;
import de.rennemex.mlfbase.utility.config.DashboardConfig;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The data requests of the config: one for each module that names an ArticleService (under its
 * PeApiUrl), and one for the dashboard banner (category "AppBanner", its BannerArticleService).
 * URL: {@code <PeApiUrl>/<service>?Category=<category>&Udid=<PhoneID>&UserGuid=<UniqueID>}, plus
 * {@code &ContentGroup=<group>} for a module with content groups while a group is set.
 */
public class PEModulesUrlGenerator {
    private static final String BANNER_CATEGORY = "AppBanner";

    public List<PEModuleRequestItem> getAllRequestItems() {
        List<PEModuleRequestItem> items = new ArrayList<>();
        // The dashboard module is resolved once, preferring the current mode.
        String dashboard = PEConfigReader.getFirstFeatureName(Feature.Dashboard);
        for (String name : PEConfigReader.getAllModuleNames()) {
            ConfigModule module = PEConfigReader.getModuleByString(name);
            // A missing Category becomes "", so the URL still carries an empty Category parameter.
            String category = module.getString("Category") != null ? module.getString("Category") : "";
            if (!TextUtils.isEmpty(module.getString("ArticleService"))) {
                // Covers modules of both modes, because getAllModuleNames is not filtered by kiosk
                // mode.
                items.add(new PEModuleRequestItem(name, module.getType(), category, buildUrl(module, module.getString("ArticleService"), category)));
            }
            // The dashboard module can yield two items, its article request and the banner
            // request, both under its own name.
            if (name.equals(dashboard) && !TextUtils.isEmpty(DashboardConfig.getBannerArticleService())) {
                items.add(new PEModuleRequestItem(name, module.getType(), BANNER_CATEGORY, buildUrl(module, DashboardConfig.getBannerArticleService(), BANNER_CATEGORY)));
            }
        }
        return items;
    }

    private static String buildUrl(ConfigModule module, String service, String category) {
        String base = module.getString("PeApiUrl") != null ? module.getString("PeApiUrl") : "";
        // A slash is added only when the base lacks one, and an empty base leaves the service
        // alone. Base ".../api" with service "Articles" and category "News & Tips" gives
        // ".../api/Articles?Category=News%20%26%20Tips&Udid=...".
        String url = (base.endsWith("/") || base.isEmpty() ? base : base + "/") + service
                + "?Category=" + Uri.encode(category)
                + "&Udid=" + Uri.encode(App.getInstance().PhoneID)
                + "&UserGuid=" + Uri.encode(App.getInstance().UniqueID);
        // The group is read on every call, so a new content group shows up in the next set of
        // requests.
        String group = ContentGroup.getInstance().getGroup();
        if (module.getBoolOrDefault("ContentGroupsEnabled") && !TextUtils.isEmpty(group)) {
            url += "&ContentGroup=" + Uri.encode(group);
        }
        return url;
    }
}
