/*
 * Gives typed access to the shopping list feature's configuration by looking up fixed keys in the
 * module inherited from BaseConfig. Each getter reads one key on every call and caches nothing, so
 * a changed module is seen at once. Colors come back as packed int values from getColorAsInt,
 * ready for Android view setters; texts come back as strings and the scan switch as a boolean.
 */
package de.rennemex.mlfbase.utility.config;

public class ShoppingListConfig extends BaseConfig {
    /**
     * The feature name goes straight to BaseConfig, which supplies the module field that every
     * getter reads.
     */
    public ShoppingListConfig(String feature) {
        super(feature);
    }

    /**
     * Limit read as a plain int from the "CheckedMaxCount" key; how it is applied is left to
     * callers.
     */
    public int getCheckedMaxCount()
    {
        return module.getInt("CheckedMaxCount");
    }


    /**
     * The four accent colors below belong to the sources an entry can come from: user content,
     * offers, recipes and scans.
     */
    public int getUserContentAccentColor()
    {
        return module.getColorAsInt("UserContentAccentColor");
    }

    public int getOffersAccentColor()
    {
        return module.getColorAsInt("OffersAccentColor");
    }

    public int getRecipesAccentColor()
    {
        return module.getColorAsInt("RecipesAccentColor");
    }

    public int getScanAccentColor()
    {
        return module.getColorAsInt("ScanAccentColor");
    }



    /**
     * Button colors come in font and background pairs for check, scan and uncheck buttons; each
     * pair is read from two separate keys.
     */
    public int getCheckButtonFontColor()
    {
        return module.getColorAsInt("CheckButtonFontColor");
    }

    public int getCheckButtonBackColor()
    {
        return module.getColorAsInt("CheckButtonBackColor");
    }

    public int getScanButtonBackColor()
    {
        return module.getColorAsInt("ScanButtonBackColor");
    }

    public int getScanButtonFontColor()
    {
        return module.getColorAsInt("ScanButtonFontColor");
    }

    /**
     * The checked section's title text, font color and background color are kept as three separate
     * keys.
     */
    public String getCheckedTitleText()
    {
        return module.getString("CheckedTitleText");
    }

    public int getCheckedTitleFontColor()
    {
        return module.getColorAsInt("CheckedTitleFontColor");
    }

    public int getCheckedTitleBackColor()
    {
        return module.getColorAsInt("CheckedTitleBackColor");
    }

    public int getCheckedAccentColor()
    {
        return module.getColorAsInt("CheckedAccentColor");
    }

    public int getFontColorDeleted()
    {
        return module.getColorAsInt("FontColorDeleted");
    }

    public int getUncheckButtonFontColor()
    {
        return module.getColorAsInt("UncheckButtonFontColor");
    }

    public int getUncheckButtonBackColor()
    {
        return module.getColorAsInt("UncheckButtonBackColor");
    }


    /**
     * Read with getBool and no fallback, unlike the getBoolOrDefault used by SlideInMenuConfig.
     */
    public boolean getScanEnabled() {
        return module.getBool("ScanEnabled");
    }

    public String getTextScanDescription()
    {
        return module.getString("TextScanDescription");
    }


    public String getTextScanError()
    {
        return module.getString("TextScanError");
    }

    public String getDetailsQuantityText()
    {
        return module.getString("DetailsQuantityText");
    }

    public String getDetailsDescriptionText()
    {
        return module.getString("DetailsDescriptionText");
    }

    public String getInputBarHintText()
    {
        return module.getString("InputBarHintText");
    }

    /**
     * Returns the string stored under this key as is; the getter does no checking of its own.
     */
    public String getScanArticleNameField()
    {
        return module.getString("ScanArticleNameField");
    }
}
