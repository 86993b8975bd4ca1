/*
 * Draws the letter headers of indexed lists and maps an index-bar letter back to a list row.
 * setSection colours the header from a new AppConfig and shows one upper-cased letter.
 * getPositionForSection scans the JSON rows in order and compares the upper-cased first character
 * of each row's configured text field with the letter's char code.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.utility.config.AppConfig;

/**
 * Section headers of the indexed lists: a header shows the upper-cased first letter of its row's
 * text; the index bar asks for the first row of a letter.
 */
public class RenderUtils {

    /** Fills the header's text view (its first child) in the list section colours. */
    public static void setSection(LinearLayout header, String text) {
        TextView sectionText = (TextView) header.getChildAt(0);
        AppConfig appConfig = new AppConfig();
        header.setBackgroundColor(appConfig.getListSectionBackgroundColor());
        sectionText.setTextColor(appConfig.getListSectionFontColor());
        // TextUtils.isEmpty is also true for null, so a missing text gives a blank header instead
        // of failing in substring.
        sectionText.setText(TextUtils.isEmpty(text) ? "" : text.substring(0, 1).toUpperCase());
    }

    /**
     * The first row whose text starts with the section letter (its char code), or -1. The text
     * field is the one the module names under configTextKey (e.g. "ListTextField").
     */
    public static int getPositionForSection(JsonArray items, String featureName, int section, String configTextKey) {
        String textField = PEConfigReader.getModuleByString(featureName).getString(configTextKey);
        for (int i = 0; i < items.size(); i++) {
            String text = JsonUtils.getString(items, i, textField, "");
            // Rows without text are skipped. For example, section 66 ('B') matches "banana", whose
            // upper-cased first char is 'B'; the first such row wins.
            if (!text.isEmpty() && text.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
