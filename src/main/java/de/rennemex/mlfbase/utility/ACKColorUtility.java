/*
 * Converts RGBA hex strings, with or without "#", into Android ARGB colour ints; empty or
 * unparsable input gives fully transparent.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colours of the config and the article data are RGBA hex strings ("#RRGGBBAA" or "#RRGGBB").
 */
public class ACKColorUtility {

    public static int processColorFromRGBAString(String rgba) {
        if (TextUtils.isEmpty(rgba)) {
            return Color.TRANSPARENT;
        }
        String hex = rgba.trim().startsWith("#") ? rgba.trim().substring(1) : rgba.trim();
        try {
            long value = Long.parseLong(hex, 16);
            if (hex.length() == 8) {
                // Moves the alpha byte to the front: "#11223380" gives 0x80112233.
                return (int) (((value & 0xFF) << 24) | (value >> 8));
            }
            // Other lengths get full alpha: "#112233" gives 0xFF112233.
            return (int) (0xFF000000L | value);
        } catch (NumberFormatException e) {
            return Color.TRANSPARENT;
        }
    }
}
