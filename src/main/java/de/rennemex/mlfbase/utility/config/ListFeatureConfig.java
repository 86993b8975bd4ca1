/*
 * Shared getters for list screens: the one or two fields a row shows, the detail title field, and
 * the search and index switches. All keys except DetailsTitleField come from Settings constants.
 */
package de.rennemex.mlfbase.utility.config;

/** Config of a feature shown as a list (keys as in {@link Settings}). */
public abstract class ListFeatureConfig extends BaseConfig {

    public ListFeatureConfig(String featureName) {
        super(featureName);
    }

    public String getListTextField() { return module.getString(Settings.LIST_TEXT_FIELD); }

    public String getListText2Field() { return module.getString(Settings.LIST_TEXT2_FIELD); }

    public String getDetailsTitleField() { return module.getString("DetailsTitleField"); }

    public boolean isListSearchEnabled() { return module.getBool(Settings.LIST_SEARCH_ENABLED); }

    public boolean isListIndexAndGroupingEnabled() { return module.getBool(Settings.GROUPING_ENABLED); }
}
