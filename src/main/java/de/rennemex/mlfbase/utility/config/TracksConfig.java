/*
 * Adds two field names to the inherited list settings: the fields where a track entry keeps its
 * background colour and its font colour.
 */
package de.rennemex.mlfbase.utility.config;

/**
 * Settings of a tracks module, whose entries an agenda names in its TrackField. The colour
 * getters return field names; the entries hold the colours as "#RRGGBB".
 */
public class TracksConfig extends ListFeatureConfig {

    public TracksConfig(String featureName) {
        super(featureName);
    }

    public String getBackColorField() { return module.getString("BackColorField"); }

    public String getFontColorField() { return module.getString("FontColorField"); }
}
