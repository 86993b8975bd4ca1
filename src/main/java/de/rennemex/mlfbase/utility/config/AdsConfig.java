/*
 * Typed getters over an ad module's settings; each one reads a single key of the inherited module,
 * and colours are read through getColorAsInt.
 */
package de.rennemex.mlfbase.utility.config;

/**
 * Config of an Ads module. The *Field getters name the fields of an ad article that hold its
 * image, display duration and pause; the rotation follows the SortField order.
 */
public class AdsConfig extends BaseConfig {
    public AdsConfig(String feature) {
        super(feature);
    }

    public String getSortField() { return module.getString("SortField"); }
    /**
     * A missing SortOrderAsc key defaults to ascending.
     */
    public boolean isSortOrderAsc() { return module.getBoolOrDefault("SortOrderAsc", true); }

    public String getImageField() { return module.getString("ImageField"); }
    public String getPauseInMinField() { return module.getString("PauseInMinField"); }
    public String getDurationInSecField() { return module.getString("DurationInSecField"); }

    /**
     * The colour keys are read as int colours; the close button's label and colour are read the
     * same way as the other keys.
     */
    public int getBackColor() { return module.getColorAsInt("BackColor"); }
    public int getTitleFontColor() { return module.getColorAsInt("TitleFontColor"); }
    public String getCloseButtonText() { return module.getString("CloseButtonText"); }
    public int getCloseButtonFontColor() { return module.getColorAsInt("CloseButtonFontColor"); }
}
