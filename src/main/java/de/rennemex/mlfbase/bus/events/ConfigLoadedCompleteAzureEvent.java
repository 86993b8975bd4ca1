/*
 * Bus event carrying two flags, configChanged and success. Both are set once in the constructor
 * and are final.
 */
package de.rennemex.mlfbase.bus.events;

public class ConfigLoadedCompleteAzureEvent {
    public final boolean configChanged;
    public final boolean success;

    public ConfigLoadedCompleteAzureEvent(boolean configChanged, boolean success) {
        this.configChanged = configChanged;
        this.success = success;
    }
}
