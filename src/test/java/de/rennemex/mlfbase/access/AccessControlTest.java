/*
 * Robolectric tests that drive AccessControlHelper.startActivityWithCheckedAccess from a started
 * dashboard, after editing config files of the served data copy. Each test sets its keys first and
 * only then starts the app through AppStart, so the config it reads contains the edits. Results
 * are checked through the next started activity, the latest alert dialog, the stored preferences,
 * ContentGroup and the cache.
 */
package de.rennemex.mlfbase.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.dashboard.AppStart;
import de.rennemex.mlfbase.features.contacts.ContactsActivity;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.events.EventsActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Password, disclaimer, content groups and the chat login before a feature opens. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlTest {
    /**
     * Path, relative to the data copy, of the module config the tests edit.
     */
    private static final String LEXICON = "config/10-Lexicon.json";
    /**
     * JUnit builds a new test instance, and with it a new rule, for every test; its standIn field
     * gives access to the data files.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void aWrongPasswordIsRefusedTheRightOneRememberedAndADisclaimerAsked() {
        set(LEXICON, "AccessControlEnabled", true);
        set(LEXICON, "AccessControlPwd", "geheim");
        set(LEXICON, "AccessControlText", "Bitte geben Sie das Passwort ein.");
        set(LEXICON, "AccessControlFailed", "Das Passwort ist falsch.");
        set(LEXICON, "AccessControlYes", "OK");
        set(LEXICON, "AccessControlNo", "Abbrechen");
        set("config/30-Veranstaltungen.json", "AccessControlEnabled", true);
        set("config/30-Veranstaltungen.json", "AccessControlText", "Nur für Mitglieder.");
        set("config/30-Veranstaltungen.json", "AccessControlYes", "Verstanden");
        set("config/30-Veranstaltungen.json", "AccessControlNo", "Zurück");
        // Started only after the edits, so the config the app reads contains them.
        DashboardActivity dashboard = AppStart.startApp();

        new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Lexikon");
        // A wrong password brings up a new dialog with the AccessControlFailed text, and no
        // activity starts.
        AlertDialog dialog = enter("falsch");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertEquals("Das Passwort ist falsch.", shadowOf(again).getMessage().toString());
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());

        // The failure dialog is now the latest one, and the right password typed into it starts
        // the lexicon, so that dialog takes a password too.
        enter("geheim");
        assertEquals(LexiconActivity.class.getName(), StandIn.nextStartedActivity().getComponent().getClassName());
        // The accepted password is stored per feature, under the key prefix plus the feature name
        // Lexikon.
        assertEquals("geheim", App.preferences.getString(App.AccessControlAcceptedPassword + "Lexikon", ""));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Lexikon");
        // No new dialog: with the stored password matching, the second tap opens the lexicon
        // straight away.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LexiconActivity.class.getName(), StandIn.nextStartedActivity().getComponent().getClassName());

        new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Veranstaltungen");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nur für Mitglieder.", shadowOf(dialog).getMessage().toString());
        // Declining the disclaimer starts nothing; idle first runs what the click posted.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idle();
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());
        new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Veranstaltungen");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(EventsActivity.class.getName(), StandIn.nextStartedActivity().getComponent().getClassName());
        // Acceptance is stored under the disclaimer text itself, not the feature name, so it is
        // bound to that text.
        assertTrue(App.preferences.getBoolean(App.WasAccessControlAcceptedKey + "Nur für Mitglieder.", false));
    }

    @Test
    public void aContentGroupPasswordSwitchesTheGroupReloadsTheDataAndOpensTheFeature() throws IOException {
        set("config/00-App.json", "AccessControlContentGroups", "Nord,Sued");
        set("config/00-App.json", "AccessControlPwd", "nord1,sued1");
        set("config/00-App.json", "AccessControlText", "Bitte geben Sie das Passwort Ihrer Region ein.");
        set("config/00-App.json", "AccessControlYes", "OK");
        set("config/00-App.json", "AccessControlNo", "Abbrechen");
        set(LEXICON, "AccessControlEnabled", true);
        set(LEXICON, "ContentGroupsEnabled", true);
        // lexicon_Sued.json gives the Sued group one article whose title proves the reload; before
        // the switch the cache holds the four default articles.
        Files.write(new File(server.standIn.dataDir, "articles/lexicon_Sued.json").toPath(),
                ("{\"articles\":[{\"ArticleGuid\":\"6f1c2a40-0900-4a8e-9a51-000000000900\",\"ArticleNumber\":\"1\","
                        + "\"Title\":\"Apfel aus dem Süden\",\"Text\":\"Süß\"}]}").getBytes(StandardCharsets.UTF_8));
        DashboardActivity dashboard = AppStart.startApp();
        assertEquals(4, CacheUtil.getFeatureOrNull(Feature.Lexicon, "Lexikon").size());

        new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Lexikon");
        // Groups and passwords pair up by position in their comma lists: sued1 is second, so it
        // selects Sued.
        enter("sued1");
        assertEquals("Sued", ContentGroup.getInstance().getGroup());
        // The switch starts data services before the screen; each round runs the services started
        // so far until a screen start is queued, and peek leaves it in the queue for
        // nextStartedActivity.
        StandIn.awaitMain(() -> {
            AppStart.runStartedDataServices();
            return shadowOf(StandIn.app()).peekNextStartedActivity() != null;
        });
        Intent opened = StandIn.nextStartedActivity();
        assertEquals(LexiconActivity.class.getName(), opened.getComponent().getClassName());
        // The first cached article now comes from the Sued file.
        assertEquals("Apfel aus dem Süden", CacheUtil.getFeatureOrNull(Feature.Lexicon, "Lexikon").get(0).getAsJsonObject().get("Title").getAsString());
        // The switch also started a service with the registration action.
        assertTrue(AppStart.startedServices.stream().anyMatch(service ->
                "de.rennemex.actions.REGISTER_TO_GCM_AND_MOBILEPORTAL".equals(service.getAction())));
    }

    @Test
    public void aFeatureWithChatLoginOpensTheContactsToLogInFirst() {
        set(LEXICON, "AuthenticationEnabled", true);
        DashboardActivity dashboard = AppStart.startApp();

        // The third argument, article number 2, is passed on in the login intent together with the
        // feature to return to.
        new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Lexikon", "2");
        Intent login = StandIn.nextStartedActivity();
        // With AuthenticationEnabled the contacts screen opens in place of the lexicon;
        // CALLER_FEATURENAME names the contacts module of the served config.
        assertEquals(ContactsActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Ansprechpartner", login.getStringExtra("CALLER_FEATURENAME"));
        assertEquals("Lexikon", login.getStringExtra("CALLER_FEATURENAME_AFTER_LOGIN"));
        assertEquals("2", login.getStringExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN"));
        // Only the login screen starts; no lexicon start is queued behind it.
        assertFalse(shadowOf(StandIn.app()).getNextStartedActivity() != null);
    }

    private void set(String dataFile, String key, Object value) {
        server.standIn.setKey(dataFile, key, value);
    }

    /** Types into the shown password dialog and confirms it; returns the dialog. */
    private static AlertDialog enter(String password) {
        // Works on whichever dialog was shown last and expects its view to be the password
        // EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs what the click posted, such as the next dialog or an activity start, before
        // the caller asserts.
        AppStart.idle();
        return dialog;
    }
}
