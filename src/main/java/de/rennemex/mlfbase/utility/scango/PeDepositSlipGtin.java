/*
 * Reads a deposit slip GTIN when it starts with the depositSlip prefix, cutting the price in cents
 * and the check digit out of a fixed template. A code with any other prefix leaves priceInCent and
 * checkDigit at -1 and the article number null, so isValid returns false.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.config.ScanGoConfig;

import java.io.Serializable;

public class PeDepositSlipGtin implements Serializable {
    private String gtin;
    private static String prefix = PeGtinType.depositSlip.toString();
    private String description;
    private String articleNumber;
    private int priceInCent = -1;
    private int checkDigit = -1;
    /**
     * Each letter marks character positions read by GtinUtils.extractPattern: P for the four price
     * digits and X for the check digit.
     */
    private final String gtinTemplate = "980AAAAAPPPPX";

    public PeDepositSlipGtin(String gtin, ScanGoConfig config) {

        this.gtin = gtin;

        if (gtin.startsWith(prefix)) {
            //prefix matches
            this.description = config.geDepositGtinDescription();
            // The whole GTIN serves as the article number.
            this.articleNumber = gtin;

            String price = GtinUtils.extractPattern("P", gtinTemplate, gtin);
            // An empty or non-numeric price becomes -1, which makes isValid fail.
            this.priceInCent = (!price.isEmpty() && TextUtils.isDigitsOnly(price)) ? Integer.parseInt(price) : -1;

            String checkDigit = GtinUtils.extractPattern("X", gtinTemplate, gtin);
            this.checkDigit = (!checkDigit.isEmpty() && TextUtils.isDigitsOnly(checkDigit)) ? Integer.parseInt(checkDigit) : -1;
        }
    }

    public String getGtin() {
        return gtin;
    }


    public final boolean isValid() {
        return !TextUtils.isEmpty(this.articleNumber)
                && priceInCent > 0
                && checkDigit > -1;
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

    public int getCheckDigit() {
        return checkDigit;
    }
}
