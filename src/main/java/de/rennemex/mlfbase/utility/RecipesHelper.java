package de.rennemex.mlfbase.utility;

/**
 * Helpers for the recipe module.
 */
public class RecipesHelper {

    /**
     * The whole number a quantity text starts with, at least 1. "200" and "200 g" give 200,
     * "1,5" gives 1; a text without a leading number, such as "etwas", gives 1.
     */
    public static int getQuantityFromString(String quantity) {
        int number = 0;
        if (quantity != null) {
            String text = quantity.trim();
            for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++) {
                number = number * 10 + Character.digit(text.charAt(i), 10);
            }
        }
        return Math.max(number, 1);
    }
}
