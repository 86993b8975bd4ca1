/*
 * Wraps a value together with the current content group as " first (second) ". By default the
 * group comes first; when groupAsSuffix is true the group goes in the parentheses. The value is
 * returned unchanged when either the group or the value is empty.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.prefs.ContentGroup;

public class ContentGroupUtil {

    public static String format(String value, boolean groupAsSuffix) {
        if (TextUtils.isEmpty(ContentGroup.getInstance().getGroup()) || TextUtils.isEmpty(value))
            return value;
        else if (groupAsSuffix)
            return formatWithContentGroup(value, ContentGroup.getInstance().getGroup());
        else
            return formatWithContentGroup(ContentGroup.getInstance().getGroup(), value);

    }

    public static String format(String value) {
        return format(value, false);
    }

    private static String formatWithContentGroup(String first, String second) {
        return String.format(" %s (%s) ", first, second);
    }

}
