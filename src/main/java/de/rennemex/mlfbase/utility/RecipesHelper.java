/*
 * Reads the leading number of free-text recipe quantities with a decimal comma, and adds a list
 * quantity and a recipe quantity into shopping-list text.
 */
package de.rennemex.mlfbase.utility;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the recipe module.
 */
public class RecipesHelper {

    /**
     * Only digits with an optional comma part are matched: "1.5 l" gives 1, since the dot stops
     * the match, and "-2" gives no number.
     */
    private static final Pattern LEADING_NUMBER = Pattern.compile("^(\\d+(?:,\\d+)?)");

    /**
     * The number a quantity text starts with, read with a decimal comma: "200" and "200 g" give
     * 200, "1,5 l" gives 1.5. A text without a leading number, such as "etwas", gives null.
     */
    public static BigDecimal getQuantityFromString(String quantity) {
        if (quantity == null) {
            return null;
        }
        // Surrounding spaces are trimmed first, so " 3 Stück" gives 3.
        Matcher matcher = LEADING_NUMBER.matcher(quantity.trim());
        return matcher.find() ? new BigDecimal(matcher.group(1).replace(',', '.')) : null;
    }

    /**
     * The shopping-list quantity of a recipe ingredient: the sum of the numbers the two texts
     * start with, written with a decimal comma and without trailing zeros, then unit as given.
     * "0,5 l" and "0,5" with unit " l" give "1 l". Where neither text starts with a number the
     * result is "", no quantity.
     */
    public static String getQuantityText(String listQuantity, String recipeQuantity, String unit) {
        BigDecimal first = getQuantityFromString(listQuantity);
        BigDecimal second = getQuantityFromString(recipeQuantity);
        if (first == null && second == null) {
            return "";
        }
        // When only one text has a number, it is used alone: "" and "2" with unit " Eier" give "2
        // Eier".
        BigDecimal sum = first == null ? second : second == null ? first : first.add(second);
        // Trailing zeros are stripped, so 1,0 plus 1,0 gives "2"; toPlainString keeps 100 as "100"
        // rather than "1E+2".
        return sum.stripTrailingZeros().toPlainString().replace('.', ',') + unit;
    }
}
