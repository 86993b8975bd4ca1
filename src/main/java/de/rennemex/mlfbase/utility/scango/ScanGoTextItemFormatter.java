/*
 * Turns amounts and article data into display text from one module's ScanGoConfig, created once
 * per formatter for the given feature name. Prices pass three steps: fixed two-decimal rendering,
 * an optional delimiter swap and an optional template.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

import java.util.Locale;

/**
 * Formats amounts for the scan & go screens: two decimals with the module's PriceDelimiter, put
 * into its PriceTemplate at {Preis} (e.g. "{Preis} €" gives "2,25 €"); and an article's discount
 * and age labels.
 */
public class ScanGoTextItemFormatter {
    private static final String pricePlaceholder = "{Preis}";
    private static final String agePlaceholder = "{Alter}";

    private ScanGoConfig config;

    public ScanGoTextItemFormatter(String featureName) {
        this.config = new ScanGoConfig(featureName);
    }

    public String formatPriceTemplate(double value) {
        // Locale.ROOT always yields a dot separator, so the replace below finds it whatever the
        // device locale; e.g. 2.254 gives "2.25".
        String price = String.format(Locale.ROOT, "%.2f", value);
        String delimiter = config.getPriceDelimiter();
        if (!TextUtils.isEmpty(delimiter)) {
            price = price.replace(".", delimiter);
        }

        String template = config.getPriceTemplate();
        // A null or empty template returns the bare number; a template without {Preis} comes back
        // unchanged.
        return TextUtils.isEmpty(template) ? price : template.replace(pricePlaceholder, price);
    }

    /**
     * A zero amount gives valueIfZero instead, e.g. "" for a basket without deposit.
     */
    public String formatPriceTemplate(double value, String valueIfZero) {
        // Exact comparison: only 0.0 or -0.0 counts as zero.
        return value == 0 ? valueIfZero : formatPriceTemplate(value);
    }

    /**
     * The BasketDiscountText with the whole discount percent, e.g. "-20 %".
     */
    public String formatDiscountText(BasketItem item) {
        // intValue truncates, so 19.9 shows as 19.
        return config.getBasketDiscountText().replace(PeInstoreGtin.getDiscountPlaceholder(), String.valueOf(item.getDiscountPercent().intValue()));
    }

    /**
     * The RequiredAgeText with the article's age, e.g. "ab 18 Jahren".
     */
    public String formatRequiredAgeText(BasketItem item) {
        // String.replace throws NullPointerException for a null requiredAge.
        return config.getRequiredAgeText().replace(agePlaceholder, item.getRequiredAge());
    }
}
