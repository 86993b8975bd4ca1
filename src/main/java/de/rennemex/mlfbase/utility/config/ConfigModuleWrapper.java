/*
 * Adds nothing to BaseConfig; it only makes the inherited module settings available for any module
 * name.
 */
package de.rennemex.mlfbase.utility.config;

/** The config of any module by its name. */
public class ConfigModuleWrapper extends BaseConfig {

    public ConfigModuleWrapper(String featureName) {
        super(featureName);
    }
}
