/*
 * Reads an in-store GTIN against templates taken from the config, along with a description list
 * and a prefix-is-article-number flag list that line up with them by index. Templates are tried in
 * order, and the first whose digit prefix starts the GTIN wins. From it the constructor takes an
 * article number or PLU key, one encoded value with its kind, and the last character as the check
 * digit. If no template matches, the fields stay empty, Unknown or -1, and isValid returns false.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

import java.io.Serializable;

public class PeInstoreGtin implements Serializable {
    private String gtin;
    private PeInstoreGtinEncodingType encodingType = PeInstoreGtinEncodingType.Unknown;
    private String template;
    private String description;
    private String articleNumber;
    private String pluk;
    private int value = -1;
    private int checkDigit = -1;
    private final static String discountPlaceholder = "{Rabatt}";


    public PeInstoreGtin(String gtin, ScanGoConfig config) {

        this.gtin= gtin;

        final String[] instoreGtinTemplates = config.getInstoreGtinTemplates();
        final String[] instoreGtinDescriptions = config.getInstoreGtinDescriptions();
        final String[] prefixIsArticleNumber = config.getInstoreGtinPrefixIsArtNo();

        // The description and flag lists may be shorter than the template list; missing entries
        // default to "" and false.
        for(int i=0; i< instoreGtinTemplates.length; i++) {
            String template = instoreGtinTemplates[i].toUpperCase();
            String description = (instoreGtinDescriptions.length > i) ? instoreGtinDescriptions[i] : "";
            boolean usePrefixAsArticleNumber = prefixIsArticleNumber.length > i && prefixIsArticleNumber[i].equals("1");

            // The prefix is the first three template characters at most, with A and K removed; for
            // example template "21AAAAPPPPPX" gives "21A", which becomes "21".
            String prefix = template.substring(0, Math.min(template.length(),3)).replaceAll("A", "").replaceAll("K", "");

            // A prefix that is not all digits ends the whole search, so templates after it are
            // never tried.
            if (!TextUtils.isDigitsOnly(prefix))
                break;

            if (gtin.startsWith(prefix)) {
                //prefix matches
                this.template = template;
                this.description = description;
                this.articleNumber = GtinUtils.extractPattern("A", template, gtin);

                // With the flag set to "1", the prefix is placed before the extracted number, for
                // example "21" plus "3456" gives "213456".
                if (!TextUtils.isEmpty(articleNumber) && usePrefixAsArticleNumber)
                    articleNumber = prefix + articleNumber;

                this.pluk = GtinUtils.extractPattern("K", template, gtin);
                if (!TextUtils.isEmpty(pluk) && usePrefixAsArticleNumber)
                    pluk = prefix + pluk;

                // Price, weight, quantity and reduction are checked in that order, and each
                // non-empty match overwrites the one before, so a template with both P and R ends
                // up as Discount with the reduction value.
                String price = GtinUtils.extractPattern("P", template, gtin);

                if (!TextUtils.isEmpty(price)) {
                    this.encodingType = PeInstoreGtinEncodingType.Price;
                    this.value = (TextUtils.isDigitsOnly(price)) ? Integer.parseInt(price) : -1;
                }

                String weight = GtinUtils.extractPattern("G", template, gtin);

                if (!TextUtils.isEmpty(weight)) {
                    this.encodingType = PeInstoreGtinEncodingType.Weight;
                    this.value = (TextUtils.isDigitsOnly(weight)) ? Integer.parseInt(weight) : -1;
                }

                String quantity = GtinUtils.extractPattern("M", template, gtin);

                if (!TextUtils.isEmpty(quantity)) {
                    this.encodingType = PeInstoreGtinEncodingType.Quantity;
                    this.value = (TextUtils.isDigitsOnly(quantity)) ? Integer.parseInt(quantity) : -1;
                }

                String reduction = GtinUtils.extractPattern("R", template, gtin);

                if (!TextUtils.isEmpty(reduction)) {
                    this.encodingType = PeInstoreGtinEncodingType.Discount;
                    this.value = (TextUtils.isDigitsOnly(reduction)) ? Integer.parseInt(reduction) : -1;
                }

                // The check digit comes from the last character of the GTIN itself, not from a
                // template position.
                String checkDigit = gtin.substring(gtin.length() - 1);
                this.checkDigit = (TextUtils.isDigitsOnly(checkDigit)) ? Integer.parseInt(checkDigit) : -1;
                break;
            }
        }
    }

    public String getGtin() {
        return gtin;
    }

    public PeInstoreGtinEncodingType getEncodingType() {
        return encodingType;
    }

    public String getTemplate() {
        return template;
    }

    public String getDescription() {
        return description;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public String getPluk() {
        return pluk;
    }

    public int getValue() {
        return value;
    }

    /**
     * Valid requires a matched template, a known value kind, an article number or PLU key, a
     * positive value and a digit as the check digit.
     */
    public final boolean isValid() {
        return !TextUtils.isEmpty(this.template)
                && encodingType != PeInstoreGtinEncodingType.Unknown
                && (!TextUtils.isEmpty(this.articleNumber) || !TextUtils.isEmpty(this.pluk))
                && value > 0
                && checkDigit > -1;
    }

    public static String getDiscountPlaceholder() {
        return discountPlaceholder;
    }
}
