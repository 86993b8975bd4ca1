/*
 * Drives the chat login on the contact detail screen from start to finish against the server in
 * standIn. setUp gives each test a fresh server and app, and tearDown stops them, so logins and
 * cached messages never carry over. The detail screen is opened either directly through
 * openContact or, as the chat tile does, through the contacts list. enterPassword then fills in
 * the password dialog, and the tests read the dialogs that follow, ChatPrefs and the requests the
 * server recorded.
 */
package de.rennemex.mlfbase.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.features.contacts.ContactsActivity;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat login on a contact's detail screen: the password is checked against the
 * contact's hash, the chat service logs the contact in (or moves the login from another device),
 * and the app goes on to the feature the login was asked for, or to the chats.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLoginTest {
    /** Schulz, Anna in stubs/data/articles/ansprechpartner.json. */
    private static final String GUID_SCHULZ = "c0a10000-0004-4c2a-8d10-000000000004";
    /**
     * Recreated before every test; its server records each request path, and the tests count these
     * to tell a refusal on the device from a call to the chat service.
     */
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = StandIn.start();
        Chat.startApp(standIn, null, null);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Schulz's detail as the contacts list opens it when no login was asked for. */
    private ContactsDetailActivity openContact() {
        // The extras carry no CALLER_FEATURENAME_AFTER_LOGIN, so in the first test a successful
        // login falls back to opening the chats list.
        Intent intent = new Intent(App.getInstance(), ContactsDetailActivity.class);
        intent.putExtra("ARTICLEGUID", GUID_SCHULZ);
        intent.putExtra("CALLER_FEATURENAME", Chat.CONTACTS);
        return StandIn.open(ContactsDetailActivity.class, intent);
    }

    /** Taps the login action and enters the password; returns the password dialog. */
    private AlertDialog enterPassword(ContactsDetailActivity screen, AlertDialog dialog, String password) {
        // A null dialog means the first attempt: the login menu item is tapped and the new dialog
        // awaited. A non-null one is the dialog still showing after a refused password, reused so
        // the retry types into the same field.
        if (dialog == null) {
            screen.onOptionsItemSelected(StandIn.menu(screen).findItem(R.id.action_contacs_menu));
            dialog = Chat.awaitDialog(null);
        }
        ((EditText) shadowOf(dialog).getView()).setText(password);
        // The dialog's own view is taken to be the password EditText itself; the positive button
        // submits what was typed.
        Chat.click(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsInAndOpensTheChats() {
        ContactsDetailActivity screen = openContact();
        // Before any login the start-chat action is absent from the menu.
        assertNull(StandIn.menu(screen).findItem(R.id.action_start_chat));

        AlertDialog dialog = enterPassword(screen, null, "falsch");
        assertTrue(dialog.isShowing());
        assertEquals("Das Passwort ist falsch.", Chat.message(dialog));
        assertFalse(ChatPrefs.getInstance().isLogged());
        // Not a single request under /chat/: the wrong password is refused on the device against
        // the contact's stored hash, before the chat service is asked.
        assertTrue(standIn.server.requests("/chat/").isEmpty());

        enterPassword(screen, dialog, Chat.PASSWORD);
        // Passing the password dialog makes awaitDialog wait for a different one, here the success
        // notice.
        AlertDialog success = Chat.awaitDialog(dialog);
        assertEquals("Sie sind jetzt im Chat angemeldet.", Chat.message(success));
        assertEquals("104", ChatPrefs.getInstance().getUser());
        // A fresh login starts the message id at 0, so the first fetch covers every message.
        assertEquals(0, ChatPrefs.getInstance().getMessageId());
        assertEquals(1, standIn.server.requests("/chat/contacts/create").size());

        Chat.click(success, AlertDialog.BUTTON_POSITIVE);
        Intent chats = StandIn.nextStartedActivity();
        assertEquals(ChatsActivity.class.getName(), chats.getComponent().getClassName());
        assertEquals("104", chats.getStringExtra("ARTICLENUMBER"));
        // CLEAR_TOP makes Android bring back an existing chats screen with the screens above it
        // closed, instead of stacking a second one on the detail screen.
        assertTrue((chats.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aLoginAskedByTheChatTileIsMovedHereFromAnotherDeviceAndOpensTheChat() {
        // Both contacts are first logged in elsewhere, so this device's login for 104 is answered
        // as held on another device, and 101's message waits on the server.
        Chat.login(standIn, "101", Chat.OTHER_DEVICE);
        Chat.login(standIn, "104", Chat.OTHER_DEVICE);
        Chat.send(standIn, "/chat", "101", "104", "Kommst du zur Besprechung?");
        // the chat's tile asks for a login first: the contacts to log in with, then Schulz's detail
        Intent login = StandIn.openTile("Chat");
        assertEquals(ContactsActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Chat", login.getStringExtra("CALLER_FEATURENAME_AFTER_LOGIN"));
        ListView contacts = StandIn.open(ContactsActivity.class, login).findViewById(R.id.list);
        // Row 3 is contact 104, as the title check below confirms; the click starts the detail
        // screen with the login request passed on.
        contacts.getAdapter().getView(3, null, contacts).performClick();
        ContactsDetailActivity screen = StandIn.open(ContactsDetailActivity.class, StandIn.nextStartedActivity());
        assertEquals("Schulz, Anna", StandIn.text(screen, R.id.textMaintitle));

        AlertDialog password = enterPassword(screen, null, Chat.PASSWORD);
        AlertDialog otherDevice = Chat.awaitDialog(password);
        assertEquals("Sie sind bereits auf einem anderen Gerät angemeldet. Soll die Anmeldung auf dieses Gerät übertragen werden?",
                Chat.message(otherDevice));
        // Nothing is stored on the device until the move is confirmed.
        assertFalse(ChatPrefs.getInstance().isLogged());

        Chat.click(otherDevice, AlertDialog.BUTTON_POSITIVE);
        // Waits until the next screen has been started without taking it from the queue, so
        // nextStartedActivity below still finds it.
        StandIn.awaitMain(() -> shadowOf(StandIn.app()).peekNextStartedActivity() != null);
        assertEquals("104", ChatPrefs.getInstance().getUser());
        assertEquals(1, standIn.server.requests("/chat/contacts/relocate").size());
        // the login is now on this device: the other one is refused
        assertEquals(922, Chat.login(standIn, "104", Chat.OTHER_DEVICE));
        // The message sent before the login was fetched into the cache as part of logging in.
        assertEquals("Kommst du zur Besprechung?", new ChatUtil().getAllFromCache(true, "101").get(0).getMessage());

        Intent asked = StandIn.nextStartedActivity();
        assertEquals(ChatsActivity.class.getName(), asked.getComponent().getClassName());
        // The feature named by the tile's login request is passed on as CALLER_FEATURENAME.
        assertEquals("Chat", asked.getStringExtra("CALLER_FEATURENAME"));
    }
}
