/*
 * Per-feature view of offer settings. The constructor passes a feature name to BaseConfig, and
 * every getter reads the inherited module by a fixed key. Each call re-reads the module, so
 * nothing is cached here. getPriceDelimiter is the one getter that substitutes a default for a
 * missing value.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

/**
 * Class to provide easy access to config settings for offers.
 */
public class OffersConfig extends BaseConfig {

    /**
     * The feature name is passed on to BaseConfig; the inherited module field it backs is what
     * every getter reads.
     */
    public OffersConfig(String featureName) {
        super(featureName);
    }

    public String getItemBrandField() {
        return module.getString("ItemBrandField");
    }

    public String getItemBasePriceTextField() {
        return module.getString("ItemBasePriceTextField");
    }

    public String getItemDepositPriceField() {
        return module.getString("ItemDepositPriceField");
    }

    public String getItemDescriptionField() {
        return module.getString("ItemDescriptionField");
    }

    public String ItemDiscountTextField() {
        return module.getString("ItemDiscountTextField");
    }

    /**
     * Colour settings come back as ints from getColorAsInt rather than as strings.
     */
    public int getItemDiscountBackColor() {
        return module.getColorAsInt("ItemDiscountBackColor");
    }

    public int getItemDiscountFontColor() {
        return module.getColorAsInt("ItemDiscountFontColor");
    }

    public int getPlusBackColor() {
        return module.getColorAsInt("PlusBackColor");
    }

    public int getPlusFontColor() {
        return module.getColorAsInt("PlusFontColor");
    }

    public String getItemImageField() {
        return module.getString("ItemImageField");
    }

    public String getItemPriceField() {
        return module.getString("ItemPriceField");
    }

    public int getItemPriceFontColor() {
        return module.getColorAsInt("ItemPriceFontColor");
    }

    public String getItemPrice2Field() {
        return module.getString("ItemPrice2Field");
    }

    public int getItemPrice2FontColor() {
        return module.getColorAsInt("ItemPrice2FontColor");
    }

    /**
     * The Group1 and Group2 settings form two parallel sets, each made of a field name, a sort
     * field name, and a font and a back colour.
     */
    public String getItemGroup1Field() {
        return module.getString("ItemGroup1Field");
    }

    public String getItemGroup1SortField() {
        return module.getString("ItemGroup1SortField");
    }

    public int getItemGroup1FontColor() {
        return module.getColorAsInt("ItemGroup1FontColor");
    }

    public int getItemGroup1BackColor() {
        return module.getColorAsInt("ItemGroup1BackColor");
    }

    public String getItemGroup2Field() {
        return module.getString("ItemGroup2Field");
    }

    public String getItemGroup2SortField() {
        return module.getString("ItemGroup2SortField");
    }

    public int getItemGroup2FontColor() {
        return module.getColorAsInt("ItemGroup2FontColor");
    }

    public int getItemGroup2BackColor() {
        return module.getColorAsInt("ItemGroup2BackColor");
    }

    public String getItemSortField() {
        return module.getString("ItemSortField");
    }

    /**
     * ValidFromField and ValidUntilField are per-feature keys, distinct from the Banner-prefixed
     * keys DashboardConfig reads.
     */
    public String getValidFromField() {
        return module.getString("ValidFromField");
    }

    public String getValidUntilField() {
        return module.getString("ValidUntilField");
    }

    /**
     * ItemText through ItemText5 are five separate keys read verbatim; there is no fallback
     * between them.
     */
    public String getItemText() {
        return module.getString("ItemText");
    }

    public String getItemText2() {
        return module.getString("ItemText2");
    }

    public String getItemText3() {
        return module.getString("ItemText3");
    }

    public String getItemText4() {
        return module.getString("ItemText4");
    }

    public String getItemText5() {
        return module.getString("ItemText5");
    }

    public String getShoppingListAddedText() {
        return module.getString("ShoppingListAddedText");
    }

    public String getPriceDelimiter() {
        // A null or empty setting falls back to a comma, so an unset key gives "," while a stored
        // "." is returned as ".".
        String priceDelimiter = module.getString("PriceDelimiter");
        return TextUtils.isEmpty(priceDelimiter) ? "," : priceDelimiter;
    }

    /**
     * Returned unchanged; unlike the delimiter, an empty template is passed through as it is.
     */
    public String getPriceTemplate() {
        return module.getString("PriceTemplate");
    }

    public String getItemUnitTextField() {
        return module.getString("ItemUnitTextField");
    }

    /**
     * Read with getBool, while ScanGoConfig reads the same ShoppingListEnabled key with
     * getBoolOrDefault.
     */
    public boolean getIsShoppingListEnabled() {
        return module.getBool("ShoppingListEnabled");
    }

}
