/*
 * Adds the detail image field and the detail text fields to the inherited list settings of a rooms
 * module.
 */
package de.rennemex.mlfbase.utility.config;

/** Settings of a rooms module, whose entries an agenda names in its RoomField. */
public class RoomsConfig extends ListFeatureConfig {

    public RoomsConfig(String featureName) {
        super(featureName);
    }

    public String getDetailsImageField() { return module.getString("DetailsImageField"); }

    /**
     * Comma-separated field names, like the DetailsTextFields of the other modules.
     */
    public String getDetailsTextFields() { return module.getString("DetailsTextFields"); }
}
