/*
 * Reads the settings feature's configuration through the module inherited from BaseConfig.
 */
package de.rennemex.mlfbase.utility.config;

public class SettingsConfig extends BaseConfig {
    public SettingsConfig(String feature) {
        super(feature);
    }

    public String getLogOutBeforeChangingToKioskModeMessage()
    {
        return module.getString("LogOutBeforeChangingToKioskModeMessage");
    }
}
