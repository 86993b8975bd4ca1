package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

public class StringUtils {

    /**
     * iif (immediate if).
     * Returns the second argument if the first argument is null or empty, otherwise the first argument.
     *
     * @param mainVal firstArgument
     * @param compareVal secondArgument
     * @return compared value
     */
    public static String iif(String mainVal, String compareVal) {

        return TextUtils.isEmpty(mainVal) ? compareVal : mainVal;
    }

    public static boolean isDigitsOnly(String digit) {
        // Null or empty gives false, while TextUtils.isDigitsOnly alone returns true for an empty
        // string.
        return !TextUtils.isEmpty(digit) && TextUtils.isDigitsOnly(digit);
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
