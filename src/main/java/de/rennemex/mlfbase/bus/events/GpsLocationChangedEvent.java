/*
 * Bus event carrying a single final isOn flag for the location state.
 */
package de.rennemex.mlfbase.bus.events;

public class GpsLocationChangedEvent {
    public final boolean isOn;

    public GpsLocationChangedEvent(boolean isOn) {
        this.isOn = isOn;
    }
}
