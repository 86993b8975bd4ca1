/*
 * Robolectric tests that feed a push straight into ACKFirebaseMessagingService and check what
 * follows: the stored PushModel rows, the posted notification and its tap intent, the activity
 * that gets started and the analytics hit recorded by the StandIn server. setUp starts the server
 * with the config loaded and pushes switched on, and tearDown stops it. push calls
 * onMessageReceived on a newly created service, so each push is fully handled before the next
 * assertion runs. storedPushes and notifications read the two places a push leaves its traces, the
 * DAO and the shadow NotificationManager.
 */
package de.rennemex.mlfbase.settings;

import static de.rennemex.mlfbase.StandIn.app;
import static de.rennemex.mlfbase.StandIn.awaitMain;
import static de.rennemex.mlfbase.settings.SettingsScreens.startTracking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import de.rennemex.mlfbase.ACKFirebaseMessagingService;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.standin.AnalyticsHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** A generic push, from the Firebase messaging service to ACKFirebaseMessanger. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Each test gets a new server in setUp, and tearDown stops it again.
     */
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = SettingsScreens.startWithConfig();
        // setKey only edits the config file, so loadConfig must follow before the app sees
        // PushEnabled; pushIsIgnoredUnlessEnabled repeats this order to switch it off.
        standIn.setKey("config/00-App.json", "PushEnabled", true);
        standIn.loadConfig();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** A push as Firebase delivers it to the app's messaging service. */
    private static void push(String feature, String itemId, String title, String message) {
        Bundle data = new Bundle();
        data.putString("peack-feature", feature);
        data.putString("peack-featureItemId", itemId);
        data.putString("peack-title", title);
        data.putString("peack-message", message);
        // create() runs the service's onCreate before the message arrives, and each push uses a
        // new service instance, so whatever one push leaves for the next must live in the DAO or
        // the NotificationManager.
        ACKFirebaseMessagingService service = Robolectric.buildService(ACKFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
    }

    /**
     * loadAll gives every stored row; newerPushReplacesTheOneOfItsFeatureAndMarksOthersOpened does
     * not rely on their order.
     */
    private static List<PushModel> storedPushes() {
        return App.getInstance().getDaoSession().getPushModelDao().loadAll();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void genericPushIsStoredTrackedNotifiedAndOpenedInFront() {
        // Tracking must be on before the push, or no analytics hit is sent for it to find later.
        startTracking();
        // An activity is set up so the push arrives while the app is in front; the test then
        // expects the push's target to be started directly as well as notified.
        Robolectric.buildActivity(Activity.class).setup();

        push("Lexikon", "2", "Neu im Lexikon", "Die Birne ist da.");

        PushModel stored = storedPushes().get(0);
        assertEquals("Lexikon", stored.getFeatureName());
        assertEquals("2", stored.getFeatureParam());
        assertEquals("Neu im Lexikon", stored.getTitle());
        assertEquals("Die Birne ist da.", stored.getMessage());
        // A push that has just arrived is stored with its dialog not yet opened.
        assertFalse(stored.getDialogOpened());

        Notification notification = notifications().get(0);
        assertEquals("Neu im Lexikon", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Die Birne ist da.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the PendingIntent, so a tap goes through SplashScreenActivity
        // with SHOW_DIALOG set and the feature name and item id as extras; the item id "2" arrives
        // as ARTICLENUMBER.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("SHOW_DIALOG", false));
        assertEquals("Lexikon", tap.getStringExtra("CALLER_FEATURENAME"));
        assertEquals("2", tap.getStringExtra("ARTICLENUMBER"));

        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals("Lexikon", opened.getStringExtra("CALLER_FEATURENAME"));

        // The hit reaches the server asynchronously, so awaitMain polls until it exists; reading
        // it earlier could give null.
        awaitMain(() -> AnalyticsHandler.event(standIn.server, "Remote Notification") != null);
        Map<String, String> hit = AnalyticsHandler.event(standIn.server, "Remote Notification");
        assertEquals("Empfangen", hit.get("ea"));
        assertEquals("Neu im Lexikon", hit.get("el"));
        // The tid carries the TrackingId that startTracking read from the GoogleAnalytics module.
        assertEquals("UA-00000000-1", hit.get("tid"));
    }

    @Test
    public void newerPushReplacesTheOneOfItsFeatureAndMarksOthersOpened() {
        // Trace: Lexikon/1, then Angebote/7, then Lexikon/2 leaves two rows, because the third
        // push replaces the first Lexikon row, while the Angebote row is marked opened.
        push("Lexikon", "1", "Erste", "a");
        push("Angebote", "7", "Zweite", "b");
        push("Lexikon", "2", "Dritte", "c");

        List<PushModel> stored = storedPushes();
        assertEquals(2, stored.size());
        // The DAO order is not fixed by the test, so each row is picked by its feature name.
        PushModel offers = stored.get(0).getFeatureName().equals("Angebote") ? stored.get(0) : stored.get(1);
        PushModel lexicon = stored.get(0).getFeatureName().equals("Lexikon") ? stored.get(0) : stored.get(1);
        assertTrue(offers.getDialogOpened());
        assertEquals("Dritte", lexicon.getTitle());
        assertFalse(lexicon.getDialogOpened());
        // Three pushes leave only one notification posted.
        assertEquals(1, notifications().size());
    }

    @Test
    public void pushWithoutFeatureIsStoredAndNotified() {
        Robolectric.buildActivity(Activity.class).setup();

        // Both feature and item id are null; the push must still be stored and shown by its title.
        push(null, null, "Hinweis", "Heute bis 22 Uhr geöffnet.");

        assertEquals("Hinweis", storedPushes().get(0).getTitle());
        assertEquals("Hinweis", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushIsIgnoredUnlessEnabled() {
        // Overrides the true set in setUp, so the same push afterwards leaves neither a row nor a
        // notification.
        standIn.setKey("config/00-App.json", "PushEnabled", false);
        standIn.loadConfig();

        push("Lexikon", "2", "Neu im Lexikon", "Die Birne ist da.");

        assertTrue(storedPushes().isEmpty());
        assertTrue(notifications().isEmpty());
    }
}
