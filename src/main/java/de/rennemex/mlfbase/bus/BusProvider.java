/*
 * Holds one Otto Bus for the whole process. ThreadEnforcer.ANY lets post, register and unregister
 * run on any thread, so subscribers can be called off the main thread.
 */
package de.rennemex.mlfbase.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus. Events are posted from worker and network threads too.
 */
public final class BusProvider {
    private static Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
