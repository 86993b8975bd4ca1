/*
 * Bus event that carries, in isOn, whether Bluetooth is switched on.
 */
package de.rennemex.mlfbase.bus.events;

public class BluetoothStateChangedEvent {
    public final boolean isOn;

    public BluetoothStateChangedEvent(boolean isOn) {
        this.isOn = isOn;
    }
}
