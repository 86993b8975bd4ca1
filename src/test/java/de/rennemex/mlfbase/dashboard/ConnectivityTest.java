/*
 * Drives the dashboard through losing and regaining the network under Robolectric, with the
 * AppStart.Server rule providing a server for each test. The first test sets the shadow
 * ConnectivityManager's active network to null and back, broadcasting CONNECTIVITY_ACTION and
 * idling each time so the receivers run. The second test posts NetworkStateChangedEvent on the bus
 * directly. Both tests then wait in StandIn.awaitMain while AppStart runs the data services the
 * app started, until the progress view the dashboard added is gone.
 */
package de.rennemex.mlfbase.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.service.PEDataService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Going offline and back online. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void offlineStopsTheDataServiceAndBackOnlineTheDashboardReloadsItsModule() {
        DashboardActivity dashboard = AppStart.startApp();
        ConnectivityManager connectivity = (ConnectivityManager) StandIn.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info from start is kept so the second half restores exactly the state the
        // app started with.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A created PEDataService that the offline broadcast is expected to stop. It is destroyed
        // after the check so it does not outlive the offline phase.
        ServiceController<PEDataService> service = Robolectric.buildService(PEDataService.class).create();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        StandIn.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // While offline the app must start no service at all, so the started-service queue stays
        // empty.
        assertNull(shadowOf(StandIn.app()).getNextStartedService());
        service.destroy();

        shadowOf(connectivity).setActiveNetworkInfo(online);
        StandIn.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.idle();
        // peek, unlike get, leaves the intent queued, so runStartedDataServices below can still
        // run this reload.
        Intent reload = shadowOf(StandIn.app()).peekNextStartedService();
        assertEquals(PEDataService.ACTION_GET_MODULE_DATA, reload.getAction());
        assertEquals("Dashboard", reload.getStringExtra("MODULENAME"));
        assertEquals("Dashboard", reload.getStringExtra("MODULETYPE"));
        ViewGroup content = (ViewGroup) dashboard.findViewById(android.R.id.content);
        // The progress view is taken as the last child of the content frame, so this relies on the
        // dashboard adding it on top of its own views.
        View progress = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, progress.getVisibility());

        StandIn.awaitMain(() -> {
            AppStart.runStartedDataServices();
            return progress.getVisibility() == View.GONE;
        });
        // Two banner texts show that the reloaded module data reached the banner again.
        assertEquals(2, AppStart.bannerTexts(dashboard).size());
    }

    @Test
    public void onlineTwiceBeforeTheReloadEndsLeavesNoProgressShowing() {
        DashboardActivity dashboard = AppStart.startApp();
        ViewGroup content = (ViewGroup) dashboard.findViewById(android.R.id.content);
        int children = content.getChildCount();

        // Two online events in a row, with no reload finished in between, may each add their own
        // progress view.
        BusProvider.getInstance().post(new NetworkStateChangedEvent(true));
        BusProvider.getInstance().post(new NetworkStateChangedEvent(true));
        View progress = content.getChildAt(content.getChildCount() - 1);
        StandIn.awaitMain(() -> {
            AppStart.runStartedDataServices();
            return progress.getVisibility() == View.GONE;
        });
        // Every child added since start, counted from the number saved before the events, must be
        // hidden, so any second overlay left visible fails here.
        for (int i = children; i < content.getChildCount(); i++) {
            assertEquals(View.GONE, content.getChildAt(i).getVisibility());
        }
    }
}
