/*
 * Bridges connectivity broadcasts onto the app's event bus. register installs one receiver on the
 * application context. Each broadcast becomes a NetworkStateChangedEvent carrying the online state
 * queried at that moment, not anything read from the intent.
 */
package de.rennemex.mlfbase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.utility.NetworkStateUtil;

/**
 * Posts NetworkStateChangedEvent on every connectivity change: the data service stops when
 * offline, the dashboard reloads its module when back online.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * The application context that already holds a receiver, so repeated register calls from
     * different screens add no second one.
     */
    private static Context registeredWith;

    /** Registers one receiver for the application (connectivity changes only reach registered receivers). */
    public static synchronized void register(Context context) {
        // The application context ties the receiver to the process instead of to the calling
        // activity, which may be destroyed.
        Context application = context.getApplicationContext();
        if (registeredWith != application) {
            application.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registeredWith = application;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BusProvider.getInstance().post(new NetworkStateChangedEvent(NetworkStateUtil.isOnline(context)));
    }
}
