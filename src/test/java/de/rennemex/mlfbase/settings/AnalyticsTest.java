/*
 * Checks the analytics hits the app sends, read back from the StandIn server through
 * AnalyticsHandler.hits as maps of hit parameters. The first test switches the opt-in preference
 * on and expects a page view, an activation event and a timing. It then switches the preference
 * off and expects an event for that and nothing afterwards. The second test turns analytics off in
 * the configuration: the switch is disabled, and no hit is sent even after GA is initialised with
 * a tracking id.
 */
package de.rennemex.mlfbase.settings;

import static de.rennemex.mlfbase.StandIn.awaitMain;
import static de.rennemex.mlfbase.StandIn.idle;
import static de.rennemex.mlfbase.settings.SettingsScreens.openSettings;
import static de.rennemex.mlfbase.settings.SettingsScreens.preference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.SwitchPreferenceCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.standin.AnalyticsHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Analytics hits reach the stand-in endpoint; the opt-in switch turns them off. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = SettingsScreens.startWithConfig();
        GA.initializeGa(null);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private List<Map<String, String>> hits() {
        return AnalyticsHandler.hits(standIn.server);
    }

    /**
     * Returns the first hit whose type t matches and, when an action is given, whose event action
     * ea matches. It returns null while no such hit has arrived, which keeps the awaitMain
     * conditions below simple.
     */
    private Map<String, String> hit(String type, String action) {
        for (Map<String, String> hit : hits()) {
            if (type.equals(hit.get("t")) && (action == null || action.equals(hit.get("ea")))) {
                return hit;
            }
        }
        return null;
    }

    @Test
    public void optInSendsPageViewsEventsAndTimingsAndOptOutStopsThem() throws InterruptedException {
        SettingsActivity settings = openSettings(false).get();
        SwitchPreferenceCompat analytics = preference(settings, "Nutzungsstatistik senden");
        assertFalse(analytics.isChecked());
        assertTrue(hits().isEmpty());

        analytics.performClick();
        idle();
        assertTrue(App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey, false));
        // The start time lies 1500 ms back, so the timing hit's utt value must be at least 1500.
        GA.trackTime("Hauptmenü", "Start", System.currentTimeMillis() - 1500);

        // Hits arrive asynchronously, so the wait covers all three kinds before any is read; hit
        // searches the whole list, so their order does not matter.
        awaitMain(() -> hit("pageview", null) != null && hit("event", "Aktivieren") != null && hit("timing", null) != null);
        Map<String, String> view = hit("pageview", null);
        // v, tid, dp, dt and cid are the protocol version, tracking id, page path, page title and
        // client id of the hit.
        assertEquals("1", view.get("v"));
        assertEquals("UA-00000000-1", view.get("tid"));
        assertEquals("Einstellungen", view.get("dp"));
        assertEquals("Einstellungen", view.get("dt"));
        assertNotNull(view.get("cid"));
        Map<String, String> event = hit("event", "Aktivieren");
        assertEquals("Google Analytics", event.get("ec"));
        assertEquals("Google Analytics aktiviert", event.get("el"));
        Map<String, String> timing = hit("timing", null);
        assertEquals("Hauptmenü", timing.get("utv"));
        assertTrue(Long.parseLong(timing.get("utt")) >= 1500);

        analytics.performClick();
        idle();
        assertFalse(App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey, true));
        // The deactivation event itself is still sent, and only hits after it are suppressed.
        awaitMain(() -> hit("event", "Deaktivieren") != null);
        int sent = hits().size();
        GA.trackView("Lexikon", "Lexikon", "Lexikon");
        GA.trackEvent("Lexikon", "Suchen", "Apfel");
        // The absence of hits cannot be awaited, so the test waits a fixed 300 ms and then
        // compares the count.
        Thread.sleep(300);
        assertEquals(sent, hits().size());
    }

    @Test
    public void theSwitchIsLockedAndNothingIsSentWhenAnalyticsIsOff() throws InterruptedException {
        standIn.setKey("config/03-GoogleAnalytics.json", "Enabled", false);
        // The changed key takes effect only once the configuration is loaded again.
        standIn.loadConfig();
        SettingsActivity settings = openSettings(false).get();
        assertFalse(preference(settings, "Nutzungsstatistik senden").isEnabled());

        GA.initializeGa("UA-00000000-1");
        GA.trackView("Lexikon", "Lexikon", "Lexikon");
        Thread.sleep(300);
        assertTrue(hits().isEmpty());
    }
}
