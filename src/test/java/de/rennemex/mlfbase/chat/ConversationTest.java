/*
 * Exercises ChatsDetailActivity for one partner against the server in standIn. setUp logs 104 in
 * on this device, at the server with this device's UniqueID and in ChatPrefs. It logs 101 in on
 * another device, so 101 counts as available while 103 is not logged in at all. It also caches one
 * unread message from 101. chat returns the activity controller for tests that drive the
 * lifecycle, openChat returns just the activity, type fills the input and presses send, and
 * messages reads the list's adapter.
 */
package de.rennemex.mlfbase.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * One conversation: its history from the cache, the partner's availability, sending
 * (with a retry after a failed send) and a partner's incoming message.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = StandIn.start();
        Chat.startApp(standIn, null, null);
        // Schulz (104) is logged in on this device, Becker (101) on his own
        Chat.login(standIn, "104", App.getInstance().UniqueID);
        ChatPrefs.getInstance().edit().logIn("104").apply();
        Chat.login(standIn, "101", Chat.OTHER_DEVICE);
        // Message 7 at 1000 is the history the screen shows first; it stays unread until the
        // conversation is opened.
        new ChatUtil().addToCache(ChatsListTest.message(7, "101", false, false, "Ist die Ware da?", 1000));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static ActivityController<ChatsDetailActivity> chat(String partnerId) {
        Intent intent = new Intent(App.getInstance(), ChatsDetailActivity.class);
        intent.putExtra("ARTICLENUMBER", partnerId);
        // The controller is returned so a test can pause, stop and resume the same activity.
        return StandIn.openController(ChatsDetailActivity.class, intent);
    }

    private static ChatsDetailActivity openChat(String partnerId) {
        return chat(partnerId).get();
    }

    private static ListAdapter messages(ChatsDetailActivity screen) {
        return ((ListView) screen.findViewById(R.id.messagesContainer)).getAdapter();
    }

    private static void type(ChatsDetailActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.messageEdit)).setText(text);
        screen.findViewById(R.id.chatSendButton).performClick();
    }

    @Test
    public void theHistoryShowsAndASentMessageReachesThePartner() {
        ChatsDetailActivity screen = openChat("101");
        assertEquals("Becker, Jonas", screen.getTitle().toString());
        assertEquals(1, messages(screen).getCount());
        // Opening the conversation marks the partner's cached messages as read.
        assertEquals(0, new ChatUtil().getUnreadMessagesCount("101"));
        // The input is enabled only once the availability request has been answered, and only for
        // a partner who is logged in.
        StandIn.awaitMain(() -> !standIn.server.requests("/chat/contacts/available").isEmpty() && screen.findViewById(R.id.messageEdit).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.not_available).getVisibility());

        type(screen, "Ja, gerade gekommen.");
        StandIn.awaitMain(() -> messages(screen).getCount() == 2);
        ChatMessage sent = (ChatMessage) messages(screen).getItem(1);
        assertTrue(sent.isMe());
        assertEquals("Ja, gerade gekommen.", sent.getMessage());
        // The input is cleared once the message has gone out.
        assertEquals("", ((EditText) screen.findViewById(R.id.messageEdit)).getText().toString());
        List<ChatMessage> cached = new ChatUtil().getAllFromCache(true, "101");
        // The sent message is cached with the same id as the list item, second after message 7.
        assertEquals(sent.getID(), cached.get(1).getID());
        // the chat service took it (its hash checked) and holds it for Becker
        assertEquals("Ja, gerade gekommen.", Chat.messagesOf(standIn, "/chat", "101").get(0));
    }

    @Test
    public void aPartnerWhoseNameIsNullGetsTheUnknownContactsTitle() {
        CacheModel contacts = CacheUtil.findCacheModel(Chat.CONTACTS, "Contacts");
        // The quoted name is replaced by a JSON null in the cached contacts and written back
        // through the DAO before the screen opens, so the screen reads a partner without a name.
        contacts.setValue(contacts.getValue().replace("\"Becker, Jonas\"", "null"));
        App.getInstance().getDaoSession().getCacheModelDao().update(contacts);
        assertEquals("Unbekannter Kontakt", openChat("101").getTitle().toString());
    }

    @Test
    public void aPartnerWhoIsNotLoggedInIsShownAsNotAvailable() {
        ChatsDetailActivity screen = openChat("103");
        StandIn.awaitMain(() -> screen.findViewById(R.id.not_available).getVisibility() == View.VISIBLE);
        assertEquals("Dieser Kontakt ist zurzeit nicht im Chat angemeldet.", StandIn.text(screen, R.id.not_available));
        // While 103 is not logged in, nothing can be typed to that partner.
        assertFalse(screen.findViewById(R.id.messageEdit).isEnabled());
    }

    @Test
    public void aFailedSendOffersARetryThatSendsTheSameText() {
        ChatsDetailActivity screen = openChat("101");
        StandIn.awaitMain(() -> screen.findViewById(R.id.messageEdit).isEnabled());
        // the service has logged Schulz out, so it refuses her message
        Chat.dismiss(standIn, "104", App.getInstance().UniqueID);

        // The send is refused because the server has logged 104 out; the failed message is not
        // added to the list.
        type(screen, "Bitte zurückrufen.");
        AlertDialog retry = Chat.awaitDialog(null);
        assertEquals("Die Nachricht konnte nicht gesendet werden. Erneut versuchen?", Chat.message(retry));
        assertEquals("Wiederholen", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(1, messages(screen).getCount());

        // 104 is logged in again before the button is pressed, so the retry succeeds.
        Chat.login(standIn, "104", App.getInstance().UniqueID);
        Chat.click(retry, AlertDialog.BUTTON_POSITIVE);
        StandIn.awaitMain(() -> messages(screen).getCount() == 2);
        assertEquals("Bitte zurückrufen.", ((ChatMessage) messages(screen).getItem(1)).getMessage());
        // Two create requests: the refused one and the retry, which sends the same text.
        assertEquals(2, standIn.server.requests("/chat/messages/create").size());
    }

    @Test
    public void anIncomingMessageOfThePartnerIsShownAndRead() {
        ChatsDetailActivity screen = openChat("101");
        ChatMessage incoming = ChatsListTest.message(8, "101", false, false, "Danke!", 2000);
        // The message is cached before the screen is told about it, so marking it read applies to
        // the cached copy.
        new ChatUtil().addToCache(incoming);
        screen.onNewMessage(incoming);
        // The screen ignores a message from a different partner, so the list stays at two.
        screen.onNewMessage(ChatsListTest.message(9, "103", false, false, "Nicht für diesen Chat", 3000));

        assertEquals(2, messages(screen).getCount());
        assertEquals("Danke!", ((ChatMessage) messages(screen).getItem(1)).getMessage());
        assertEquals(0, new ChatUtil().getUnreadMessagesCount("101"));
    }

    @Test
    public void aMessageCachedWhileTheConversationWasAwayShowsOnReturn() {
        ActivityController<ChatsDetailActivity> controller = chat("101");
        controller.pause().stop();
        // a push arrived meanwhile: cached, and notified because the conversation was not in front
        new ChatUtil().addToCache(ChatsListTest.message(8, "101", false, false, "Noch da?", 2000));
        // On return the screen reloads the history from the cache and marks it read, so the
        // message cached while it was stopped appears with no unread left.
        controller.restart().resume();

        assertEquals(2, messages(controller.get()).getCount());
        assertEquals(0, new ChatUtil().getUnreadMessagesCount("101"));
    }
}
