/*
 * Holds app-wide constants: two list thumbnail sizes in pixels, read from dimension resources, and
 * the string keys that name list and item display settings.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;

public class Settings {

    /**
     * Evaluated once when the class first loads, so App.getInstance() must already return a live
     * instance; getDimension yields pixels as a float and the cast truncates, e.g. 63.75 becomes
     * 63.
     */
    public static final int THUMBNAIL_SIZE = (int) App.getInstance().getResources().getDimension(R.dimen.listitem_thumbnail_size);
    public static final int FLYER_THUMBNAIL_SIZE = (int) App.getInstance().getResources().getDimension(R.dimen.listitem_flyer_thumbnail_size);
    public static final String LIST_SEARCH_ENABLED = "ListSearchEnabled";
    public static final String LIST_SEARCH_FIELDS = "ListSearchFields";
    public static final String LIST_IMAGE_ENABLED = "ListImageEnabled";
    public static final String LIST_TEXT_FIELD = "ListTextField";
    public static final String ITEM_TEXT_FIELD = "ItemTextField";
    public static final String GROUPING_ENABLED = "ListIndexAndGroupingEnabled";
    public static final String LIST_TEXT2_FIELD = "ListText2Field";
    public static final String LIST_TEXT2_ENABLE = "ListText2Enabled";
}
