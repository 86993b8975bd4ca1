/*
 * Keeps one offer and its module config. formatTemplate builds all five placeholder values on each
 * call and substitutes those that appear in the template. formatPriceTemplate turns a price field
 * into the configured price format, and formatTemplate also uses it for {DepositPrice}. Nothing is
 * cached, so every call reads the item fields again.
 */
package de.rennemex.mlfbase.features.offers;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.OffersConfig;

import java.util.Locale;

/**
 * Fills the text templates of the offers module (ItemText ... ItemText5) and formats prices for
 * one offer. A template holds placeholders for the configured item fields: {Brand}
 * (ItemBrandField), {Description} (ItemDescriptionField), {BasePriceText}
 * (ItemBasePriceTextField), {UnitText} (ItemUnitTextField) and {DepositPrice}
 * (ItemDepositPriceField, formatted as a price). A price is written with two decimals and the
 * PriceDelimiter into the PriceTemplate at {Preis}, e.g. "1,99 €".
 */
public class OffersTextItemFormatter {
    private static final String DESCRIPTION_PLACEHOLDER = "{Description}";
    private static final String PRICE_PLACEHOLDER = "{Preis}";

    private final OffersConfig config;
    private final JsonObject item;

    public OffersTextItemFormatter(String featureName, JsonObject item) {
        this.config = new OffersConfig(featureName);
        this.item = item;
    }

    /**
     * True when the template shows the description, which gets more lines than the other texts.
     */
    public static boolean isDescriptionTextItem(String template) {
        return template != null && template.contains(DESCRIPTION_PLACEHOLDER);
    }

    /**
     * The template with its placeholders filled. An empty template, or one whose placeholders all
     * stay empty for this offer, gives null, so its text view is hidden.
     */
    public String formatTemplate(String template) {
        if (TextUtils.isEmpty(template)) {
            return null;
        }

        // All five values are computed even when the template uses none of them, including the
        // formatting of the deposit price.
        String[][] placeholders = {
                {"{Brand}", JsonUtils.getString(item, config.getItemBrandField())},
                {DESCRIPTION_PLACEHOLDER, JsonUtils.getString(item, config.getItemDescriptionField())},
                {"{BasePriceText}", JsonUtils.getString(item, config.getItemBasePriceTextField())},
                {"{UnitText}", JsonUtils.getString(item, config.getItemUnitTextField())},
                {"{DepositPrice}", formatPriceTemplate(config.getItemDepositPriceField())}
        };

        String text = template;
        boolean hasPlaceholder = false;
        boolean hasValue = false;
        for (String[] placeholder : placeholders) {
            // Only placeholders that appear in the template count, so an empty field that the
            // template does not use never hides the text.
            if (text.contains(placeholder[0])) {
                String value = placeholder[1] == null ? "" : placeholder[1];
                hasPlaceholder = true;
                hasValue |= !value.isEmpty();
                text = text.replace(placeholder[0], value);
            }
        }

        // Trace: "{Brand} {UnitText}" with brand "" and unit "500 g" gives "500 g"; with both
        // empty it gives null; a template without placeholders, such as "New", is returned trimmed
        // as it is.
        return hasPlaceholder && !hasValue ? null : text.trim();
    }

    /**
     * The price in the item field priceFieldName, written into the PriceTemplate; "" when the
     * field is missing or empty. A value that is no number is shown as it is.
     */
    public String formatPriceTemplate(String priceFieldName) {
        String value = JsonUtils.getString(item, priceFieldName);
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        String price;
        try {
            // A comma becomes a dot for parsing, and Locale.US keeps a dot in the output, which is
            // then swapped for PriceDelimiter. For example, "1,5" parses to 1.5, is written as
            // "1.50" and becomes "1,50" with delimiter ",".
            price = String.format(Locale.US, "%.2f", Double.parseDouble(value.replace(",", ".")))
                    .replace(".", config.getPriceDelimiter());
        } catch (NumberFormatException e) {
            // Text such as "from 2" fails to parse and is put into the template unchanged.
            price = value;
        }

        String template = config.getPriceTemplate();
        // Without a PriceTemplate, the bare formatted number is returned.
        return TextUtils.isEmpty(template) ? price : template.replace(PRICE_PLACEHOLDER, price);
    }
}
