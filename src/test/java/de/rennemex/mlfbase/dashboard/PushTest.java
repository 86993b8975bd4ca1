/*
 * Tests push handling at the dashboard from two sides. The first is a notification intent passed
 * through the splash screen. The second is a PushModel row in the DAO that PushUtils' broadcasts
 * bring to the screen. deliverPushBroadcasts fires startPushBroadcast, finds the registered
 * PushBroadcastReceiver, hands it each recorded intent with the dashboard as context, and then
 * idles. A stored push shows its dialog and marks its tile, and confirming the dialog clears both.
 */
package de.rennemex.mlfbase.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.PushModelDao;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconDetailActivity;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.mlfbase.receiver.PushBroadcastReceiver;
import de.rennemex.mlfbase.utility.PushUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** Push messages at the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void aNotificationTapOpensThePushedFeatureAndItemAfterTheStart() {
        Intent notification = new Intent(StandIn.app(), SplashScreenActivity.class)
                .putExtra("SHOW_DIALOG", true)
                .putExtra("CALLER_FEATURENAME", "Lexikon")
                .putExtra("ARTICLENUMBER", "3");
        // The splash screen must carry the notification's extras over into the intent it builds
        // for the dashboard.
        Intent intent = AppStart.runSplash(notification);
        assertTrue(intent.getBooleanExtra("SHOW_DIALOG", false));

        // Opening the dashboard with those extras at once starts the detail activity for article
        // number 3.
        AppStart.open(DashboardActivity.class, intent);
        Intent opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(LexiconDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("6f1c2a40-0003-4a8e-9a51-000000000003", opened.getStringExtra("ARTICLEGUID"));
    }

    @Test
    public void aStoredPushShowsItsDialogAndMarksItsTileOnTheTwoBroadcasts() {
        DashboardActivity dashboard = AppStart.startApp();
        PushModelDao pushes = App.getInstance().getDaoSession().getPushModelDao();
        // A push for Lexikon article 1, stored before the broadcasts so that they find it.
        PushModel push = new PushModel(null, "Lexikon", "1", "Neu im Lexikon", "Alles über Äpfel", false, false, System.currentTimeMillis());
        pushes.insert(push);

        // With a push pending, two broadcasts go out: one updates the dashboard and one shows the
        // dialog.
        List<String> actions = deliverPushBroadcasts(dashboard);
        assertEquals(2, actions.size());
        assertTrue(actions.contains(PushUtils.ACTION_UPDATE_DASHBOARD));
        assertTrue(actions.contains(PushUtils.ACTION_SHOW_PUSH_DIALOG));
        // The tile's mark is found by a view tag equal to the feature name.
        View mark = dashboard.getWindow().getDecorView().findViewWithTag("Lexikon");
        assertEquals(View.VISIBLE, mark.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Neu im Lexikon", shadowOf(dialog).getTitle().toString());
        assertEquals("Alles über Äpfel", shadowOf(dialog).getMessage().toString());
        // refresh reloads the row from the database, so the flag set when the dialog opened is
        // visible on this object.
        pushes.refresh(push);
        assertTrue(push.getDialogOpened());

        // Confirming the dialog opens the pushed article and hides the tile mark.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        Intent opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(LexiconDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("6f1c2a40-0001-4a8e-9a51-000000000001", opened.getStringExtra("ARTICLEGUID"));
        assertEquals(View.GONE, mark.getVisibility());

        // nothing left to show: only the dashboard update goes out
        assertEquals(1, deliverPushBroadcasts(dashboard).size());
    }

    /** PushUtils' broadcasts, handed to the dashboard's receiver as Android does (the registering activity as context). */
    private static List<String> deliverPushBroadcasts(DashboardActivity dashboard) {
        ShadowApplication application = shadowOf(StandIn.app());
        // Clearing first means only the intents sent by this call are counted and delivered.
        application.clearBroadcastIntents();
        PushUtils.startPushBroadcast(dashboard);
        BroadcastReceiver receiver = null;
        // If several PushBroadcastReceivers are registered, the last one found receives the
        // intents.
        for (ShadowApplication.Wrapper wrapper : application.getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof PushBroadcastReceiver) {
                receiver = wrapper.getBroadcastReceiver();
            }
        }
        List<String> actions = new ArrayList<>();
        for (Intent broadcast : application.getBroadcastIntents()) {
            actions.add(broadcast.getAction());
            // The receiver is called directly instead of through sendBroadcast, so every recorded
            // intent reaches it, in the order it was sent.
            receiver.onReceive(dashboard, broadcast);
        }
        // Idling lets the dialog and tile updates posted by the receiver run before the caller
        // asserts.
        AppStart.idle();
        return actions;
    }
}
