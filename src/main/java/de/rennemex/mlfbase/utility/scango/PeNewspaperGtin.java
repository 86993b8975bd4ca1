/*
 * Reads press GTINs whose opening digits match one of the four newspaper prefixes, using one fixed
 * template to cut out the article number, price in cents and check digit. The description comes
 * from the config, and a config flag decides whether the matched prefix is placed before the
 * article number. When no prefix matches, the article number stays null and priceInCent stays 0,
 * so isValid returns false.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

import java.io.Serializable;

public class PeNewspaperGtin implements Serializable {
    /**
     * Taken from PeGtinType in this order, and the first prefix that starts the GTIN is used.
     */
    private static String[] prefixList = new String[]{
            PeGtinType.newspaperFullVAT.toString(),
            PeGtinType.newspaperReducedVAT.toString(),
            PeGtinType.newspaperFullVATWithDisc.toString(),
            PeGtinType.newspaperReducedVATWithDisc.toString()
    };

    /**
     * The first three positions hold the prefix and are not extracted; A marks five article
     * digits, P four price digits and X the check digit.
     */
    private final String gtinTemplate = "xxxAAAAAPPPPX";
    private String gtin;
    private String description;
    private String articleNumber;
    private int priceInCent;
    private int checkDigit;

    public PeNewspaperGtin(String gtin, ScanGoConfig config) {

        this.gtin = gtin;

        for(String prefix: prefixList) {
            // All four listed prefixes are digit strings, so this check never ends the loop early.
            if (!TextUtils.isDigitsOnly(prefix))
                break;

            if (gtin.startsWith(prefix)) {
                //prefix matches
                this.description = config.getPressGtinDescription();

                this.articleNumber = GtinUtils.extractPattern("A", gtinTemplate, gtin);
                // With the flag on, for example prefix "419" and article "12345" give "41912345".
                if (!TextUtils.isEmpty(articleNumber) && config.getPressGtinPrefixIsArtNo())
                    articleNumber = prefix + articleNumber;

                String price = GtinUtils.extractPattern("P", gtinTemplate, gtin);
                // An empty or non-numeric price becomes -1, which makes isValid fail.
                this.priceInCent = (!price.isEmpty() && TextUtils.isDigitsOnly(price)) ? Integer.parseInt(price) : -1;

                String checkDigitString = GtinUtils.extractPattern("X", gtinTemplate, gtin);
                this.checkDigit = (!checkDigitString.isEmpty() && TextUtils.isDigitsOnly(checkDigitString)) ? Integer.parseInt(checkDigitString) : -1;
                break;
            }
        }
    }

    public String getGtin() {
        return gtin;
    }

    public String getDescription() {
        return description;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public int getPriceInCent() {
        return priceInCent;
    }

    /**
     * Valid requires an article number, a positive price and a digit as the check digit.
     */
    public final boolean isValid() {
        return !TextUtils.isEmpty(this.articleNumber)
                && priceInCent > 0
                && checkDigit > -1;
    }
}
