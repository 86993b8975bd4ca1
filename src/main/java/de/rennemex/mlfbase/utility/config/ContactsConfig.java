/*
 * Typed getters over a contacts feature's module, covering chat-related field keys, list image and
 * text options, search, grouping and source badge colors.
 */
package de.rennemex.mlfbase.utility.config;

import java.util.List;

public class ContactsConfig extends BaseConfig {

    public ContactsConfig(String moduleString) {
        super(moduleString);
    }

    /**
     * Public constant holding the key that getListImageField reads.
     */
    public static final String LIST_IMAGE_FIELD = "ListImageField";

    public String getChatEnabledField() { return module.getString("ChatEnabledField"); }

    public String getChatPwdField() { return module.getString("ChatPwdField"); }

    public String getDetailsTitleField() {
        return module.getString("DetailsTitleField");
    }

    /**
     * Overrides the base version to return the raw TitleAnalytics value, never appending the
     * current content group in parentheses.
     */
    @Override
    public String getTitleAnalytics() {
        return module.getString("TitleAnalytics");
    }

    public String getItemTextField() {
        return module.getString("ItemTextField");
    }

    /**
     * Uses the single-argument getBoolOrDefault, unlike the plain getBool flags below.
     */
    public boolean showChatLoginState() {
        return module.getBoolOrDefault("ShowChatLoginState");
    }

    public String getListImageField() {
        return module.getString(LIST_IMAGE_FIELD);
    }

    public boolean isListImageEnabled() {
        return module.getBool("ListImageEnabled");
    }

    public String getListText2Field() {
        return module.getString("ListText2Field");
    }

    public boolean isListText2Enabled() {
        return module.getBool("ListText2Enabled");
    }

    public boolean isListIndexAndGroupingEnabled() {
        return module.getBool("ListIndexAndGroupingEnabled");
    }

    public int getSourceBadgeFontColor() {
        return module.getColorAsInt("SourceBadgeFontColor");
    }

    public int getSourceBadgeBackColor() {
        return module.getColorAsInt("SourceBadgeBackColor");
    }

    /**
     * Reads through getStringList, not the getStringListOrNew used by the other config classes.
     */
    public List<String> getListSearchFields() {
        return module.getStringList("ListSearchFields");
    }

    public boolean isListSearchEnabled() {
        return module.getBool("ListSearchEnabled");
    }
}
