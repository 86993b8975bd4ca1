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

import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.service.GooglePushMobilePortalMobileService;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.standin.AnalyticsHandler;
import de.rennemex.standin.PortalHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

/**
 * Issue 10, job 4: the push registration. This build has no Firebase project, so Firebase gives no
 * token and the registration takes its failure path: nothing reaches the mobile portal.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = SettingsScreens.startWithConfig();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private Map<String, String> registrationEvent() {
        for (Map<String, String> hit : AnalyticsHandler.hits(standIn.server)) {
            if ("Remote Notification".equals(hit.get("ec"))) {
                return hit;
            }
        }
        return null;
    }

    @Test
    public void registrationWithoutAFirebaseTokenTakesTheFailurePath() {
        startTracking();
        new ServiceUtils().sendRegistrationToServer(app());

        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(GooglePushMobilePortalMobileService.class.getName(), start.getComponent().getClassName());
        assertEquals("de.rennemex.actions.REGISTER_TO_GCM_AND_MOBILEPORTAL", start.getAction());
        assertEquals(2, start.getIntExtra("priority", 0));

        ServiceController<GooglePushMobilePortalMobileService> service =
                Robolectric.buildService(GooglePushMobilePortalMobileService.class, start).create().startCommand(0, 1);
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Anmeldung für Benachrichtigungen...", running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        awaitMain(() -> registrationEvent() != null);
        assertEquals("Registrierung fehlgeschlagen", registrationEvent().get("ea"));
        assertTrue(standIn.server.requests(PortalHandler.PATH).isEmpty());
        assertEquals("", GCMUtil.getInstance().getRegistrationId(app()));
    }

    @Test
    public void noRegistrationIsStartedOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        new ServiceUtils().sendRegistrationToServer(app());

        assertNull(shadowOf(app()).getNextStartedService());
    }
}
