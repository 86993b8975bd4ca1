/*
 * Tests of the "Abmelden" button in the settings, for a chat login and for a content group. setUp
 * starts the server with the config, sets up the chat service as the app does, then logs the chat
 * out and clears the content group, so each test sets up its own login; tearDown clears the group
 * again before stopping the server. confirm checks the shown question and presses YES. The chat
 * test expects a dismiss request carrying the user id, a disabled button and a closing dialog; the
 * group test expects the group and module cache cleared, and a full data load and push
 * registration started in that order.
 */
package de.rennemex.mlfbase.settings;

import static de.rennemex.mlfbase.StandIn.app;
import static de.rennemex.mlfbase.StandIn.awaitMain;
import static de.rennemex.mlfbase.StandIn.idle;
import static de.rennemex.mlfbase.StandIn.latestDialogMessage;
import static de.rennemex.mlfbase.StandIn.loadModule;
import static de.rennemex.mlfbase.StandIn.runService;
import static de.rennemex.mlfbase.settings.SettingsScreens.openSettings;
import static de.rennemex.mlfbase.settings.SettingsScreens.preference;
import static de.rennemex.mlfbase.settings.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment;
import de.rennemex.mlfbase.features.settings.ButtonPreference;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.service.GooglePushMobilePortalMobileService;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The logout button of the settings, for a chat login and for a content group. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLogoutTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = SettingsScreens.startWithConfig();
        // As the app sets up the chat after its data is loaded (CacheUtil, InitUtils).
        ChatUtil.setChatConfig(new ChatConfig());
        // initChatService takes its app key and URL from the ChatConfig just set, so the two lines
        // must keep this order.
        ChatConfig chat = ChatUtil.getChatConfig();
        App.getInstance().initChatService(chat.getChatServiceAppKey(), chat.getChatServiceUrl());
        // Logged out and without a group: tests that need either set it themselves.
        ChatPrefs.getInstance().edit().logOut().apply();
        ContentGroup.getInstance().edit().setGroup("").apply();
    }

    @After
    public void tearDown() {
        ContentGroup.getInstance().edit().setGroup("").apply();
        standIn.stop();
    }

    /** The logout asks first; YES goes on. */
    private static void confirm(String question) {
        // The message is compared exactly, so any change to the question text fails both tests.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the main looper, so the work triggered by YES has started before the caller
        // checks anything.
        idle();
    }

    @Test
    public void chatLogoutDismissesTheContact() {
        ChatPrefs.getInstance().edit().logIn("101").apply();
        SettingsActivity settings = openSettings(false).get();
        ButtonPreference logout = preference(settings, "Abmelden");
        // The button is enabled while a chat user is logged in and disabled once the logout is
        // done.
        assertTrue(logout.getButton().isEnabled());

        tap(settings, logout);
        confirm("Möchten Sie sich vom Chat abmelden?");

        // The logout finishes asynchronously, so the test waits for the login flag before checking
        // the server.
        awaitMain(() -> !ChatPrefs.getInstance().isLogged());
        // The dismiss request carries the user id "101" given to logIn above.
        assertTrue(standIn.server.requests("/chat/contacts/dismiss").get(0).body.contains("\"userId\":\"101\""));
        assertFalse(logout.getButton().isEnabled());
        // A further idle lets the closing info dialog appear before its text is read.
        idle();
        assertEquals("Sie wurden vom Chat abgemeldet.", latestDialogMessage());
    }

    @Test
    public void logoutFromAContentGroupLoadsAllDataAnew() {
        loadModule(Feature.Lexicon, "Lexikon");
        ContentGroup.getInstance().edit().setGroup("Nord").apply();
        SettingsActivity settings = openSettings(false).get();

        tap(settings, preference(settings, "Abmelden"));
        // With only a content group set, the confirmation still reads the chat question.
        confirm("Möchten Sie sich vom Chat abmelden?");

        assertEquals("", ContentGroup.getInstance().getGroup());
        assertNull(CacheUtil.getFeatureOrNull(Feature.Lexicon, "Lexikon"));
        // getNextStartedService returns recorded starts in order: the full data load comes first,
        // then the push registration.
        Intent load = shadowOf(app()).getNextStartedService();
        assertEquals(PEDataService.ACTION_GET_ALL_DATA, load.getAction());
        Intent register = shadowOf(app()).getNextStartedService();
        assertEquals(GooglePushMobilePortalMobileService.class.getName(), register.getComponent().getClassName());

        // The reload ends by refreshing the dashboard's banner, which is shown under the settings.
        AppCompatActivity dashboard = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so the banner is in place before the load runs.
        dashboard.getSupportFragmentManager().beginTransaction().add(android.R.id.content, BannerFragment.getInstance()).commitNow();

        // runService runs the captured load and waits until Lexikon, Werbung and Angebote are
        // cached again.
        runService(load, () -> CacheUtil.getFeatureOrNull(Feature.Lexicon, "Lexikon") != null
                && CacheUtil.getFeatureOrNull(Feature.Ads, "Werbung") != null
                && CacheUtil.getFeatureOrNull(Feature.Offers, "Angebote") != null);
    }
}
