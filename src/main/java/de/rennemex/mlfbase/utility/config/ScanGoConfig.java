/*
 * Per-feature view of scan-and-go settings built on the module inherited from BaseConfig, with
 * getters for article details, scanner, basket, checkout, start-code and shopping-list texts and
 * colours. Most getters read one key on each call. The two barcode-type getters instead parse
 * ScannerSupportedCodeTypes once into ML Kit format values and cache the result in instance
 * fields; the list without QR is derived from the full list. Comma-separated keys are split into
 * string arrays. The two label-position settings map to small enums, where only the value "2"
 * selects LeftOfPrice.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

import com.google.mlkit.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Class to provide easy access to config settings for scan and go.
 */
public class ScanGoConfig extends BaseConfig {

    /**
     * Flag codes are strings. DISCOUNTABLE and DEPOSIT_ONEWAY share the value "1", so a value's
     * meaning depends on which field it came from; DEPOSIT_MULTIWAY is "2".
     */
    public static final String DISCOUNTABLE = "1";
    public static final String DEPOSIT_ONEWAY = "1";
    public static final String DEPOSIT_MULTIWAY = "2";

    /**
     * Required-age bounds exposed as constants; this class reads the age field name but applies no
     * bound itself.
     */
    public static final int MIN_REQUIRED_AGE = 1;
    public static final int MAX_REQUIRED_AGE = 99;

    /**
     * Lazily filled caches, null until the matching getter first runs. Once set they stay for the
     * life of this instance, so later configuration changes are not picked up.
     */
    private int[] supportedBarcodeTypes;
    private int[] supportedCodeTypesWithoutQR;

    /**
     * The feature name goes to BaseConfig; the caches start null and are filled per instance on
     * demand.
     */
    public ScanGoConfig(String featureName) {
        super(featureName);
    }

    public String getArtSelectText() {
        return module.getString("ArtSelectText");
    }

    public String getADItemText() {
        return module.getString("ADItemText");
    }

    public String getADItemText2() {
        return module.getString("ADItemText2");
    }

    public String getADItemText3() {
        return module.getString("ADItemText3");
    }

    public String getADItemText4() {
        return module.getString("ADItemText4");
    }

    public String getADItemText5() {
        return module.getString("ADItemText5");
    }

    public String getADItemText6() {
        return module.getString("ADItemText6");
    }

    public String getADQuantityText() {
        return module.getString("ADQuantityText");
    }

    /**
     * The add-quantity, plus and minus controls each have a back and a font colour key; the plus
     * back colour is read from the key ADPlusBackColor.
     */
    public int getADAddQuantityBackColor() {
        return module.getColorAsInt("ADAddQuantityBackColor");
    }

    public int getADAddQuantityFontColor() {
        return module.getColorAsInt("ADAddQuantityFontColor");
    }

    public String getADAddQuantityText() {
        return module.getString("ADAddQuantityText");
    }

    public String getADChangeQuantityText() {
        return module.getString("ADChangeQuantityText");
    }

    public int getADPlusBackColort() {
        return module.getColorAsInt("ADPlusBackColor");
    }

    public int getADPlusFontColor() {
        return module.getColorAsInt("ADPlusFontColor");
    }

    public int getADMinusBackColor() {
        return module.getColorAsInt("ADMinusBackColor");
    }

    public int getADMinusFontColor() {
        return module.getColorAsInt("ADMinusFontColor");
    }

    public String getArtDescriptionField() {
        return module.getString("ArtDescriptionField");
    }

    public String getArtImageField() {
        return module.getString("ArtImageField");
    }

    public String getArtBasePriceTextField() {
        return module.getString("ArtBasePriceTextField");
    }

    public String getArtBrandField() {
        return module.getString("ArtBrandField");
    }

    public String getArtUnitTextField() {
        return module.getString("ArtUnitTextField");
    }

    public String getRequiredAgeField() {
        return module.getString("RequiredAgeField");
    }

    public String getArtDepositPriceField() {
        return module.getString("ArtDepositPriceField");
    }

    public String getArtDepositFlagField() {
        return module.getString("ArtDepositFlagField");
    }

    public String getArtPriceField() {
        return module.getString("ArtPriceField");
    }

    public String getDiscountableField() {
        return module.getString("DiscountableField");
    }

    public String getScannerText() {
        return module.getString("ScannerText");
    }

    public String getScannerRepeatedScanText() {
        return module.getString("ScannerRepeatedScanText");
    }

    /**
     * Scanner texts are separate keys for the prompt, a repeated scan, a non-discountable item, a
     * general error and a voucher.
     */
    public String getScannerNotDiscountableErrorText() {
        return module.getString("ScannerNotDiscountableErrorText");
    }

    public String getScannerErrorText() {
        return module.getString("ScannerErrorText");
    }

    public String getScannerVoucherText() {
        return module.getString("ScannerVoucherText");
    }

    /**
     * The null check makes parsing happen once. An empty or missing setting yields an empty,
     * non-null array, which is cached as well.
     */
    public int[] getScannerSupportedCodeTypes() {
        if (supportedBarcodeTypes == null) {
            String types = module.getString("ScannerSupportedCodeTypes");
            // Example: "EAN13, QR" splits to ["EAN13", " QR"], which the converter trims and maps
            // to FORMAT_EAN_13 and FORMAT_QR_CODE, in that order.
            String[] codeTypes = !TextUtils.isEmpty(types) ? types.split(",") : new String[]{};
            supportedBarcodeTypes = getScannerSupportedBarcodeTypes(codeTypes);
        }
        return supportedBarcodeTypes;
    }

    public int[] getScannerSupportedCodeTypesWithoutQR() {
        // Built from the full list, so calling this first also fills supportedBarcodeTypes.
        if (supportedCodeTypesWithoutQR == null) {
            // ArrayUtils.removeElement returns a new array with the first FORMAT_QR_CODE entry
            // removed. An AllFormats entry is a different value and stays, and a list without QR
            // keeps its contents unchanged.
            supportedCodeTypesWithoutQR = ArrayUtils.removeElement(getScannerSupportedCodeTypes(), Barcode.FORMAT_QR_CODE);
        }
        return supportedCodeTypesWithoutQR;
    }

    public String getCheckoutConfirmText() {
        return module.getString("CheckoutConfirmText");
    }

    public String getCheckoutConfirmTitle() {
        return module.getString("CheckoutConfirmTitle");
    }

    public String getBasketItemText() {
        return module.getString("BasketItemText");
    }

    public String getBasketItemText2() {
        return module.getString("BasketItemText2");
    }

    public String getBasketItemText3() {
        return module.getString("BasketItemText3");
    }

    public String getBasketItemText4() {
        return module.getString("BasketItemText4");
    }

    public String getBasketItemText5() {
        return module.getString("BasketItemText5");
    }

    public String getBasketItemText6() {
        return module.getString("BasketItemText6");
    }

    /**
     * Image settings such as BasketEmptyImageId return an id string, not a loaded image.
     */
    public String getBasketEmptyImageId() {
        return module.getString("BasketEmptyImageId");
    }

    /**
     * The basket timeout is read as a whole number of hours with getInt.
     */
    public int getBasketTimeoutInHours() {
        return module.getInt("BasketTimeoutInHours");
    }

    public String getBasketHelpImageId() {
        return module.getString("BasketHelpImageId");
    }

    public String getBasketHelpText() {
        return module.getString("BasketHelpText");
    }

    public String getBasketHelpTitle() {
        return module.getString("BasketHelpTitle");
    }

    /**
     * Every boolean setting in this class is read with getBoolOrDefault.
     */
    public boolean getBasketAddWithQuantity1() {
        return module.getBoolOrDefault("BasketAddWithQuantity1");
    }

    /**
     * BasketMaxItems and BasketMaxUnits are separate integer keys; neither is checked or clamped
     * here.
     */
    public int getBasketMaxItems() {
        return module.getInt("BasketMaxItems");
    }

    public String getBasketMaxItemsText() {
        return module.getString("BasketMaxItemsText");
    }

    public int getBasketMaxUnits() {
        return module.getInt("BasketMaxUnits");
    }

    public int getBasketPosSumFontColor() {
        return module.getColorAsInt("BasketPosSumFontColor");
    }

    public int getBasketAddBackColor() {
        return module.getColorAsInt("BasketAddBackColor");
    }

    public int getBasketAddFontColor() {
        return module.getColorAsInt("BasketAddFontColor");
    }

    public int getBasketSumTextFontColor() {
        return module.getColorAsInt("BasketSumTextFontColor");
    }

    public int getBasketSumFontColor() {
        return module.getColorAsInt("BasketSumFontColor");
    }

    public String getBasketDepositText() {
        return module.getString("BasketDepositText");
    }

    public String getBasketSumText() {
        return module.getString("BasketSumText");
    }

    public String getBasketEmptyText() {
        return module.getString("BasketEmptyText");
    }

    public String getBasketPosDepositText() {
        return module.getString("BasketPosDepositText");
    }

    public boolean getArtManualEnabled() {
        return module.getBoolOrDefault("ArtManualEnabled");
    }

    public String getArtManualText() {
        return module.getString("ArtManualText");
    }

    public boolean getArtManualPlukEnabled() {
        return module.getBoolOrDefault("ArtManualPlukEnabled");
    }

    public String[] getInstoreGtinDescriptions() {
        // Each comma-separated part becomes one entry, in order. Parts are not trimmed, so only an
        // exact "-" becomes an empty string; for example, "Meat,-,Fish" gives ["Meat", "",
        // "Fish"].
        String descriptions = module.getString("InstoreGtinDescriptions");
        if (TextUtils.isEmpty(descriptions)) {
            return new String[]{};
        } else {
            // String.split drops trailing empty strings, so "a,b," yields two parts; a trailing
            // "-" is the way to keep an empty last entry.
            String[] parts = descriptions.split(",");
            String[] entries = new String[parts.length];
            for (int i = 0; i < parts.length; i++) {
                entries[i] = parts[i].equals("-") ? "" : parts[i]; // allows to set an empty entry by using simple dash
            }
            return entries;
        }
    }

    public String[] getInstoreGtinTemplates() {
        String templates = module.getString("InstoreGtinTemplates");
        // An empty or missing setting returns an empty array. Otherwise parts come back untrimmed,
        // and trailing empty parts vanish because String.split drops them: "a,,b," gives ["a", "",
        // "b"].
        if (!TextUtils.isEmpty(templates)) {
            return templates.split(","); // allows to set an empty entry by simply using nothing between two commas
        } else {
            return new String[]{};
        }
    }

    public String[] getInstoreGtinPrefixIsArtNo() {
        String settings = module.getString("InstoreGtinPrefixIsArtNo");
        // Same splitting as the templates: raw, untrimmed strings, one per comma-separated part,
        // and an empty array for an empty setting.
        if (!TextUtils.isEmpty(settings)) {
            return settings.split(",");
        } else {
            return new String[]{};
        }
    }

    public String getCheckoutHelpImageId() {
        return module.getString("CheckoutHelpImageId");
    }

    public String getCheckoutHelpText() {
        return module.getString("CheckoutHelpText");
    }

    public String getCheckoutHelpTitle() {
        return module.getString("CheckoutHelpTitle");
    }

    public String getCheckoutPlukPrefix() {
        return module.getString("CheckoutPlukPrefix");
    }

    public String getCheckoutGtinPrefix() {
        return module.getString("CheckoutGtinPrefix");
    }

    public int getCheckoutButtonBackColor() {
        return module.getColorAsInt("CheckoutButtonBackColor");
    }

    public int getCheckoutButtonFontColor() {
        return module.getColorAsInt("CheckoutButtonFontColor");
    }

    public String getCheckoutButtonText() {
        return module.getString("CheckoutButtonText");
    }

    public String getCheckoutText1() {
        return module.getString("CheckoutText1");
    }

    public String getCheckoutText2() {
        return module.getString("CheckoutText2");
    }

    public String geDepositGtinDescription() {
        return module.getString("DepositGtinDescription");
    }

    public RequiredAgeLabelPos getRequiredAgeLabelPos() {
        String labelPos = module.getString("RequiredAgeLabelPos");
        // Only the exact string "2" selects LeftOfPrice. Null, empty, "1" or " 2" all give
        // AbovePrice, so a missing setting means AbovePrice.
        return (TextUtils.isEmpty(labelPos) || !labelPos.equals("2")) ? RequiredAgeLabelPos.AbovePrice : RequiredAgeLabelPos.LeftOfPrice;
    }

    public int getRequiredAgeBackColor() {
        return module.getColorAsInt("RequiredAgeBackColor");
    }

    public int getRequiredAgeFontColor() {
        return module.getColorAsInt("RequiredAgeFontColor");
    }

    public String getRequiredAgeText() {
        return module.getString("RequiredAgeText");
    }

    /**
     * ArtPlukPrefix is a separate key from CheckoutPlukPrefix; both are returned as stored.
     */
    public String getArtPlukPrefix() {
        return module.getString("ArtPlukPrefix");
    }

    public String getPriceDelimiter() {
        // Unlike OffersConfig.getPriceDelimiter there is no comma fallback here, so an empty
        // setting comes back empty.
        return module.getString("PriceDelimiter");
    }

    public String getPriceTemplate() {
        return module.getString("PriceTemplate");
    }

    /**
     * The press GTIN description and prefix flag are single values, unlike the comma-separated
     * in-store GTIN lists.
     */
    public String getPressGtinDescription() {
        return module.getString("PressGtinDescription");
    }

    public boolean getPressGtinPrefixIsArtNo() {
        return module.getBoolOrDefault("PressGtinPrefixIsArtNo");
    }

    /**
     * The BasketEncode settings are returned raw; the version, prefix, delimiter and timestamp
     * strings get no defaults here.
     */
    public boolean getBasketEncodeUseZlib() {
        return module.getBoolOrDefault("BasketEncodeUseZlib");
    }

    public String getBasketEncodePrefix() {
        return module.getString("BasketEncodePrefix");
    }

    public String getBasketEncodeDelimiter() {
        return module.getString("BasketEncodeDelimiter");
    }

    public String getBasketEncodeVersion() {
        return module.getString("BasketEncodeVersion");
    }

    public String getBasketEncodeTimestamp() {
        return module.getString("BasketEncodeTimestamp");
    }

    public boolean getBasketEncodeUseTimestamp() {
        return module.getBoolOrDefault("BasketEncodeUseTimestamp");
    }

    public BasketDiscountLabelPos getBasketDiscountLabelPos() {
        String settingBasketDiscountLabelPos = module.getString("BasketDiscountLabelPos");
        // Same rule as the required-age position: exactly "2" means LeftOfPrice, and any other
        // value or none means AbovePrice.
        return (TextUtils.isEmpty(settingBasketDiscountLabelPos) || !settingBasketDiscountLabelPos.equals("2")) ? BasketDiscountLabelPos.AbovePrice : BasketDiscountLabelPos.LeftOfPrice;
    }

    /**
     * Discount label settings come in basket and scanner variants, each with its own back and font
     * colours and texts.
     */
    public int getBasketDiscountBackColor() {
        return module.getColorAsInt("BasketDiscountBackColor");
    }

    public int getScannerDiscountBackColor() {
        return module.getColorAsInt("ScannerDiscountBackColor");
    }

    public String getScannerDiscountText() {
        return module.getString("ScannerDiscountText");
    }

    public int getBasketPosSumDiscountFontColor() {
        return module.getColorAsInt("BasketPosSumDiscountFontColor");
    }

    public int getBasketDiscountFontColor() {
        return module.getColorAsInt("BasketDiscountFontColor");
    }

    public int getScannerDiscountFontColor() {
        return module.getColorAsInt("ScannerDiscountFontColor");
    }

    public String getBasketDiscountText() {
        return module.getString("BasketDiscountText");
    }

    public String getScannerDiscountTitle() {
        return module.getString("ScannerDiscountTitle");
    }

    public int getCancelButtonFontColor() {
        return module.getColorAsInt("CancelButtonFontColor");
    }

    public String getActionDeleteButtonText() {
        return module.getString("ActionDeleteButtonText");
    }

    public int getOkButtonFontColor() {
        return module.getColorAsInt("OkButtonFontColor");
    }

    /**
     * The StartCode settings are one enable flag plus texts, a help image id and the
     * StartCodeSecureId string, each read unchanged.
     */
    public boolean getStartCodeEnabled() {
        return module.getBoolOrDefault("StartCodeEnabled");
    }

    public String getStartCodeHelpImageId() {
        return module.getString("StartCodeHelpImageId");
    }

    public String getStartCodeHelpText() {
        return module.getString("StartCodeHelpText");
    }

    public String getStartCodeHelpTitle() {
        return module.getString("StartCodeHelpTitle");
    }

    public String getStartCodeSecureId() {
        return module.getString("StartCodeSecureId");
    }

    public String getStartCodeText() {
        return module.getString("StartCodeText");
    }

    public String getStartCodeErrorText() {
        return module.getString("StartCodeErrorText");
    }

    public boolean getShoppingListEnabled() {
        return module.getBoolOrDefault("ShoppingListEnabled");
    }

    public String getShoppingListFeatureName() {
        return module.getString("ShoppingListFeatureName");
    }

    /**
     * Four tab colours, active and inactive, each with separate back and font keys.
     */
    public int getShoppingListTabActiveBackColor() {
        return module.getColorAsInt("ShoppingListTabActiveBackColor");
    }

    public int getShoppingListTabActiveFontColor() {
        return module.getColorAsInt("ShoppingListTabActiveFontColor");
    }

    public int getShoppingListTabInactiveBackColor() {
        return module.getColorAsInt("ShoppingListTabInactiveBackColor");
    }

    public int getShoppingListTabInactiveFontColor() {
        return module.getColorAsInt("ShoppingListTabInactiveFontColor");
    }

    /**
     * Converts the string array of barcode type names to an integer array of barcode format flags.
     *
     * @param barcodes The array to convert
     * @return The converted array.
     */
    private int[] getScannerSupportedBarcodeTypes(String[] barcodes) {
        // Collects matches in input order and keeps duplicates, so "QR,QR" produces two
        // FORMAT_QR_CODE entries.
        List<Integer> list = new ArrayList<>();
        for (String barcode : barcodes) {
            // Trimming lets spaces follow the commas in the setting. The match itself stays
            // case-sensitive, so "ean13" is not recognised.
            String trimmedBarcode = barcode.trim();
            switch (trimmedBarcode) {
                // Each name maps to a distinct single-bit value.
                case "Aztec":
                    list.add(Barcode.FORMAT_AZTEC);
                    break;
                case "CODABAR":
                    list.add(Barcode.FORMAT_CODABAR);
                    break;
                case "Code128":
                    list.add(Barcode.FORMAT_CODE_128);
                    break;
                case "Code39":
                    list.add(Barcode.FORMAT_CODE_39);
                    break;
                case "Code93":
                    list.add(Barcode.FORMAT_CODE_93);
                    break;
                case "DataMatrix":
                    list.add(Barcode.FORMAT_DATA_MATRIX);
                    break;
                case "EAN13":
                    list.add(Barcode.FORMAT_EAN_13);
                    break;
                case "EAN8":
                    list.add(Barcode.FORMAT_EAN_8);
                    break;
                case "ITF":
                    list.add(Barcode.FORMAT_ITF);
                    break;
                case "QR":
                    list.add(Barcode.FORMAT_QR_CODE);
                    break;
                case "PDF417":
                    list.add(Barcode.FORMAT_PDF417);
                    break;
                case "UPCA":
                    list.add(Barcode.FORMAT_UPC_A);
                    break;
                case "UPCE":
                    list.add(Barcode.FORMAT_UPC_E);
                    break;
                // AllFormats maps to the ML Kit value that enables every format, not to a
                // single-format bit.
                case "AllFormats":
                    list.add(Barcode.FORMAT_ALL_FORMATS);
                    break;
                // Unrecognised names fall through here and are skipped silently, so a typo only
                // shrinks the result.
                default:
            }
        }
        // The Play services ArrayUtils unboxes the list into an int array in the same order; the
        // lang3 ArrayUtils imported above is a different class.
        return com.google.android.gms.common.util.ArrayUtils.toPrimitiveArray(list);
    }

    /**
     * Positions for the required-age label, chosen by getRequiredAgeLabelPos.
     */
    public enum RequiredAgeLabelPos {
        AbovePrice,
        LeftOfPrice
    }

    /**
     * A separate enum with the same constants as RequiredAgeLabelPos, so the two are not
     * interchangeable by type.
     */
    public enum BasketDiscountLabelPos {
        AbovePrice,
        LeftOfPrice
    }

}
