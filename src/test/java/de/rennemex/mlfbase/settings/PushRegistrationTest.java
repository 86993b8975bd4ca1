/*
 * Tests of push registration. A JUnit rule supplies the server instead of setUp and tearDown. The
 * first test starts the app with PlayServicesStandIn installed and expects a success analytics
 * event, a stored token and that token in the portal request. The second calls
 * ServiceUtils.sendRegistrationToServer without Play services, captures the service start, runs
 * the service by hand and expects the failure event, no portal call and an empty stored token. The
 * third shows that without a network no service is started.
 */
package de.rennemex.mlfbase.settings;

import static de.rennemex.mlfbase.StandIn.app;
import static de.rennemex.mlfbase.StandIn.awaitMain;
import static de.rennemex.mlfbase.settings.SettingsScreens.startTracking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.dashboard.AppStart;
import de.rennemex.mlfbase.service.GooglePushMobilePortalMobileService;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.standin.AnalyticsHandler;
import de.rennemex.standin.PortalHandler;
import de.rennemex.standin.playservices.PlayServicesStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The push registration. With Play services on the device (the
 * stand-in), the start gets a token and registers it at the mobile portal; without them the
 * registration takes its failure path and nothing reaches the portal.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    /**
     * AppStart.Server owns the server's lifecycle for each test; server.standIn.server is where
     * the portal and analytics requests are recorded.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void theStartRegistersThePlayServicesTokenAtThePortal() {
        // Installed before startApp so the app finds Play services from its first step on.
        PlayServicesStandIn.install(app());
        AppStart.startApp();
        AppStart.runRegistration();

        // The event is sent asynchronously; the wait makes sure it exists before its action is
        // read.
        awaitMain(() -> AnalyticsHandler.event(server.standIn.server, "Remote Notification") != null);
        assertEquals("Registrierung erfolgreich", AnalyticsHandler.event(server.standIn.server, "Remote Notification").get("ea"));
        String token = GCMUtil.getInstance().getRegistrationId(app());
        // The token is passed as the assertion message, so a failure shows the actual value.
        assertTrue(token, token.startsWith("100000000001-"));
        // The first request to the portal path is parsed as JSON; its Token must equal the locally
        // stored registration id, which ties the stored value to what the portal received.
        JsonObject registered = JsonParser.parseString(server.standIn.server.requests(PortalHandler.PATH).get(0).body).getAsJsonObject();
        assertEquals(token, registered.get("Token").getAsString());
    }

    @Test
    public void registrationWithoutAFirebaseTokenTakesTheFailurePath() {
        // Without startApp, the config and tracking are set up here by hand; Play services are not
        // installed, which leads to the failure path.
        server.standIn.loadConfig();
        startTracking();
        new ServiceUtils().sendRegistrationToServer(app());

        // Robolectric records a started service without running it, so the test takes the intent
        // and runs the service itself.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(GooglePushMobilePortalMobileService.class.getName(), start.getComponent().getClassName());
        assertEquals("de.rennemex.actions.REGISTER_TO_GCM_AND_MOBILEPORTAL", start.getAction());
        assertEquals(2, start.getIntExtra("priority", 0));

        // create() and then startCommand with flags 0 and startId 1 run onStartCommand with the
        // captured intent.
        ServiceController<GooglePushMobilePortalMobileService> service =
                Robolectric.buildService(GooglePushMobilePortalMobileService.class, start).create().startCommand(0, 1);
        // The service runs in the foreground while it registers, with this text in its
        // notification.
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Anmeldung für Benachrichtigungen...", running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        awaitMain(() -> AnalyticsHandler.event(server.standIn.server, "Remote Notification") != null);
        assertEquals("Registrierung fehlgeschlagen", AnalyticsHandler.event(server.standIn.server, "Remote Notification").get("ea"));
        assertTrue(server.standIn.server.requests(PortalHandler.PATH).isEmpty());
        // After the failure the stored registration id is the empty string.
        assertEquals("", GCMUtil.getInstance().getRegistrationId(app()));
    }

    @Test
    public void noRegistrationIsStartedOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        new ServiceUtils().sendRegistrationToServer(app());

        // null means that no service start was recorded at all.
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
