/*
 * Holds a single static conversion from HTML text to an Android Spanned.
 */
package de.rennemex.mlfbase.utility;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns the HTML texts of the config and the article data into styled text; a newline in the
 * text stays a line break.
 */
public class HtmlUtil {

    public static Spanned fromHtml(String html) {
        // HTML parsing treats a plain newline as whitespace, so each one becomes a br tag first.
        return Html.fromHtml(html.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY);
    }
}
