package de.rennemex.mlfbase.bus.events;

public class GpsLocationChangedEvent {
}
