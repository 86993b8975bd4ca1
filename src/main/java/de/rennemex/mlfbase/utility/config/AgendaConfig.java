/*
 * Exposes the agenda feature's settings as typed getters, each reading one key from the inherited
 * module on every call, with nothing cached. Strings come from getString, switches from getBool,
 * colors from getColorAsInt as ints, and the reminder offset from getInt. Only the favorite icon
 * name and the event id post-process the raw value. The keys fall into groups: calendar colors,
 * the list and its "now" marker, event rows, the details screen, add-to-calendar, and names of
 * linked features such as rooms, speakers, tracks and ask-the-expert.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.StringUtils;

import java.util.List;

/**
 * Every getter dereferences the inherited module field directly and does no existence check of its
 * own.
 */
public class AgendaConfig extends ListFeatureConfig {
    /**
     * The name is handed to ListFeatureConfig unchanged; no prefix or validation is applied here.
     */
    public AgendaConfig(String featureName) {
        super(featureName);
    }

    /**
     * Keys ending in Field are read as plain strings with getString, unlike the color and flag
     * keys.
     */
    public String getTypeField(){
        return module.getString("TypeField");
    }

    public boolean isAuthenticationEnabled(){
        return module.getBool("AuthenticationEnabled");
    }

    /**
     * Reads the list with getStringListOrNew rather than getStringList.
     */
    public List<String> getAuthAllowedContacts(){
        return module.getStringListOrNew("AuthAllowedContacts");
    }

    public String getDetailsEnabledField(){
        return module.getString("DetailsEnabledField");
    }

    public boolean isDetailsEnabled(){
        return module.getBool("DetailsEnabled");
    }

    public String getListSortField(){
        return module.getString("ListSortField");
    }

    /**
     * Cal-prefixed colors are returned as ints from getColorAsInt, and each state (days, event
     * days, selected) has its own key.
     */
    public int getCalBackColor(){
        return module.getColorAsInt("CalBackColor");
    }

    public int getCalFontColorDays(){
        return module.getColorAsInt("CalFontColorDays");
    }

    public int getCalFontColorEventDays(){
        return module.getColorAsInt("CalFontColorEventDays");
    }

    public int getCalFontColorSelected(){
        return module.getColorAsInt("CalFontColorSelected");
    }

    public int getCalBackColorSelected(){
        return module.getColorAsInt("CalBackColorSelected");
    }

    /**
     * The three ListNow keys belong together: the marker text plus its own font and background
     * colors.
     */
    public String getListNowText(){
        return  module.getString("ListNowText");
    }

    public int getListNowFontColor(){
        return module.getColorAsInt("ListNowFontColor");
    }

    public int getListNowBackColor(){
        return module.getColorAsInt("ListNowBackColor");
    }

    public String getStartDateTimeField(){
        return module.getString("StartDateTimeField");
    }

    public String getEndDateTimeField(){
        return module.getString("EndDateTimeField");
    }

    public int getListTimeFontColor(){
        return module.getColorAsInt("ListTimeFontColor");
    }

    /**
     * Overrides the inherited getter so the list text field is read from this module's
     * ListTextField key.
     */
    @Override
    public String getListTextField() {
        return module.getString("ListTextField");
    }

    public int getListTextFontColor(){
        return module.getColorAsInt("ListTextFontColor");
    }

    public String getListText2Field(){
        return module.getString("ListText2Field");
    }

    public int getListText2FontColor(){
        return module.getColorAsInt("ListText2FontColor");
    }

    public String getListText3Field(){
        return module.getString("ListText3Field");
    }

    public int getListFavoriteActiveColor(){
        return module.getColorAsInt("ListFavoriteActiveColor");
    }

    public int getListFavoriteInactiveColor(){
        return module.getColorAsInt("ListFavoriteInactiveColor");
    }

    /**
     * Falls back to ic_favorite when the key is missing or blank. TextUtils.isEmpty is true for
     * both null and "", so either yields ic_favorite. Any non-empty name, even plain whitespace,
     * is returned as is.
     */
    public String getFavoriteIconName() {
        String name = module.getString("FavoriteIconName");
        if (TextUtils.isEmpty(name)) {
            name = "ic_favorite";
        }
        return name;
    }

    public int getListBackColor(){
        return module.getColorAsInt("ListBackColor");
    }

    public int getListItemSeparatorColor(){
        return module.getColorAsInt("ListItemSeparatorColor");
    }

    /**
     * ListEvent keys style event rows separately from the plain List text keys above.
     */
    public String getListEventText1Field(){
        return module.getString("ListEventText1Field");
    }

    public int getListEventText1FontColor(){
        return module.getColorAsInt("ListEventText1FontColor");
    }

    public String getListEventText2Field(){
        return module.getString("ListEventText2Field");
    }

    public int getListEventText2FontColor(){
        return module.getColorAsInt("ListEventText2FontColor");
    }

    public int getListEventBackColor(){
        return module.getColorAsInt("ListEventBackColor");
    }

    public String getDetailsImageField(){
        return module.getString("DetailsImageField");
    }

    /**
     * Overridden like getListTextField, reading DetailsTitleField from this module.
     */
    @Override
    public String getDetailsTitleField(){
        return module.getString("DetailsTitleField");
    }

    public String getDetailsTextFields(){
        return module.getString("DetailsTextFields");
    }

    /**
     * Returns another feature's name exactly as stored. Unlike ChatConfig.getMainContactsFeature,
     * no kiosk prefix is added here. The same holds for the speaker, ask-the-expert and tracks
     * feature getters.
     */
    public String getRoomsFeature(){
        return module.getString("RoomsFeature");
    }

    public String getRoomField(){
        return module.getString("RoomField");
    }

    public String getSpeakerFeature(){
        return module.getString("SpeakerFeature");
    }

    public String getSpeakerField(){
        return module.getString("SpeakerField");
    }

    public String getDetailsLinksTitle(){
        return module.getString("DetailsLinksTitle");
    }

    public String getDetailsLinksTitleField(){
        return module.getString("DetailsLinksTitleField");
    }

    public String getDetailsLinksTextFields(){
        return module.getString("DetailsLinksTextFields");
    }

    public String getDetailsLinksUrlFields(){
        return module.getString("DetailsLinksUrlFields");
    }

    public String getDetailsSpeakerTitle(){
        return  module.getString("DetailsSpeakerTitle");
    }

    public String getDetailsSpeakerTitleField(){
        return module.getString("DetailsSpeakerTitleField");
    }

    public boolean isDetailsTrackVisible(){
        return module.getBool("DetailsTrackVisible");
    }

    public String getDetailsTrackVisibleField(){
        return module.getString("DetailsTrackVisibleField");
    }

    /**
     * The only string getter here whose raw value goes through StringUtils.emptyIfNull before it
     * is returned.
     */
    public String getEventId(){
        return StringUtils.emptyIfNull(module.getString("EventId"));
    }

    public boolean isListEndDateTimeVisible() {
        return module.getBool("ListEndDateTimeVisible");
    }

    public boolean isDetailsEndDateTimeVisible() {
        return module.getBool("DetailsEndDateTimeVisible");
    }

    public String getListNowButtonText(){
        return module.getString("ListNowButtonText");
    }

    public String getListShowFavoritesButtonText(){
        return module.getString("ListShowFavoritesButtonText");
    }

    /**
     * The key read is ListShowAllButtonText, without the doubled List of the method name; renaming
     * the method must leave the key string alone.
     */
    public String getListListShowAllButtonText(){
        return module.getString("ListShowAllButtonText");
    }

    public boolean isListShowFavoritesWithEvents() {
        return module.getBool("ListShowFavoritesWithEvents");
    }

    public String getDetailsAddToCalButtonText(){
        return module.getString("DetailsAddToCalButtonText");
    }

    public String getAddToCalText() {
        return module.getString("AddToCalText");
    }

    public String getAddToCalAddedText() {
        return module.getString("AddToCalAddedText");
    }

    public boolean isAddToCalEnabled() {
        return module.getBool("AddToCalEnabled");
    }

    /**
     * Read with getInt and returned unchanged; no range check or unit conversion happens here.
     */
    public int getAddToCalReminderInMinutes() {
        return module.getInt("AddToCalReminderInMinutes");
    }

    public String getAskTheExpertFeature(){
        return module.getString("AskTheExpertFeature");
    }

    public String getAskTheExpertField(){
        return module.getString("AskTheExpertField");
    }


    public String getDetailsAskTheExpertButtonText(){
            return module.getString("DetailsAskTheExpertButtonText");
    }


    public String getTrackField(){
        return module.getString("TrackField");
    }

    public String getTracksFeature(){
        return module.getString("TracksFeature");
    }

    public int getLoadingIndicatorColor(){
        return module.getColorAsInt("LoadingIndicatorColor");
    }

    public String getLoadingIndicatorText(){
        return module.getString("LoadingIndicatorText");
    }

    public boolean isSharingEnabled(){
        return module.getBool("SharingEnabled");
    }

    public boolean isDetailsEventDateTimeVisible(){
        return module.getBool("DetailsEventDateTimeVisible");
    }

}
