/*
 * Static helper that cuts out of a scanned code the characters at the positions a template marks
 * with one letter.
 */
package de.rennemex.mlfbase.utility.scango;

/**
 * Reads the fields of a GTIN through a template of the same layout, e.g. "21AAAAAPPPPPX".
 */
public class GtinUtils {

    /**
     * Returns the GTIN characters at the positions where the template holds the letter, e.g.
     * "P" in "21AAAAAPPPPPX" on "2112345001995" gives "00199". Null when the template has no
     * such letter. Template positions beyond the end of a shorter GTIN (EAN-8) give nothing.
     */
    public static String extractPattern(String letter, String template, String gtin) {
        if (!template.contains(letter)) return null;

        StringBuilder result = new StringBuilder();
        // Stops at the shorter string, so a 13-character template on an 8-character code reads
        // only positions 0 to 7.
        for (int i = 0; i < template.length() && i < gtin.length(); i++) {
            if (template.startsWith(letter, i)) {
                result.append(gtin.charAt(i));
            }
        }
        return result.toString();
    }
}
