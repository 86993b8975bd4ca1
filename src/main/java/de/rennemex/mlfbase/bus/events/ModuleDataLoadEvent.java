/*
 * Bus event carrying one module's CacheModel. Subscribers must check model for null before using
 * it.
 */
package de.rennemex.mlfbase.bus.events;

import de.rennemex.mlfbase.CacheModel;

/** A module's data was loaded; model is null when it could not be. */
public class ModuleDataLoadEvent {
    public final CacheModel model;

    public ModuleDataLoadEvent(CacheModel model) {
        this.model = model;
    }
}
