/*
 * Bus event that carries, in isOnline, whether the device is online.
 */
package de.rennemex.mlfbase.bus.events;

public class NetworkStateChangedEvent {
    public final boolean isOnline;

    public NetworkStateChangedEvent(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
