/*
 * Fills the chat cache with four messages in setUp and checks the chats list built from them.
 * These are one read message with 103, and from 101 an own message plus two unread ones. The row
 * helper renders rows straight from the list's adapter. The text helper returns null for a hidden
 * field, so a hidden badge can be asserted as null. The other chat tests reuse the shared message
 * factory.
 */
package de.rennemex.mlfbase.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The conversations of the chat cache, newest first, with the partner's name, the
 * last message and the unread count; a tap opens the conversation, a new message refreshes the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsListTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = StandIn.start();
        Chat.startApp(standIn, null, null);
        ChatPrefs.getInstance().edit().logIn("104").apply();
        ChatUtil cache = new ChatUtil();
        // Times are epoch milliseconds and only their order matters: 101's newest, 4000, is later
        // than 103's 1000, so 101 is listed first.
        cache.addToCache(message(1, "103", false, true, "Das Leergut ist abgeholt.", 1000));
        cache.addToCache(message(2, "101", true, true, "Haben wir noch Spargel?", 2000));
        cache.addToCache(message(3, "101", false, false, "Ja, zwei Kisten.", 3000));
        cache.addToCache(message(4, "101", false, false, "Soll ich sie bringen?", 4000));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Builds a cached message: partnerId is the other side of the conversation, me marks the
     * user's own messages, and only messages that are not the user's own and not read count as
     * unread.
     */
    static ChatMessage message(int id, String partnerId, boolean me, boolean read, String text, long time) {
        ChatMessage message = new ChatMessage();
        message.setID(id);
        message.setPartnerId(partnerId);
        message.setMe(me);
        message.setRead(read);
        message.setMessage(text);
        message.setCreated(new Date(time));
        return message;
    }

    private static View row(ChatsActivity screen, int position) {
        ListView list = screen.findViewById(R.id.chats_list);
        // A fresh view for the position, with no recycled one, so each call shows the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden field yields null, so a missing badge and an empty one can be told apart.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void theConversationsShowTheirUnreadCountsAndATapOpensOne() {
        ChatsActivity screen = StandIn.open(ChatsActivity.class, new Intent(App.getInstance(), ChatsActivity.class));
        ListView list = screen.findViewById(R.id.chats_list);
        assertEquals("Chat", screen.getTitle().toString());
        assertEquals(2, list.getAdapter().getCount());

        View becker = row(screen, 0);
        assertEquals("Becker, Jonas", text(becker, R.id.chat_partner_name));
        assertEquals("Soll ich sie bringen?", text(becker, R.id.chat_last_message));
        // Messages 3 and 4 are unread; message 2 is 104's own, so the count is 2.
        assertEquals("2", text(becker, R.id.chat_unread_messages));
        assertEquals("Ansprechpartner", text(becker, R.id.chat_source_badge));
        View krueger = row(screen, 1);
        assertEquals("Krüger, Tim", text(krueger, R.id.chat_partner_name));
        // All of 103's messages are read, so its badge is hidden.
        assertEquals(null, text(krueger, R.id.chat_unread_messages));

        list.performItemClick(becker, 0, 0);
        Intent chat = StandIn.nextStartedActivity();
        assertEquals(ChatsDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getStringExtra("ARTICLENUMBER"));

        new ChatUtil().addToCache(message(5, "103", false, false, "Die Getränke sind da.", 5000));
        // onNewMessage reloads the list from the cache; the rebuild may finish later, hence the
        // wait.
        screen.onNewMessage();
        StandIn.awaitMain(() -> "Krüger, Tim".equals(text(row(screen, 0), R.id.chat_partner_name)));
        // Message 5 at 5000 moves 103 to the top, with one unread.
        assertEquals("1", text(row(screen, 0), R.id.chat_unread_messages));
        assertEquals("Die Getränke sind da.", text(row(screen, 0), R.id.chat_last_message));
    }

    @Test
    public void aChatNotificationOpensItsConversation() {
        Intent intent = new Intent(App.getInstance(), ChatsActivity.class);
        // These are the extras a chat notification's intent carries; with them the chats screen
        // opens the named conversation straight away.
        intent.putExtra("SHOW_DIALOG", true);
        intent.putExtra("IS_CHAT", true);
        intent.putExtra("ARTICLENUMBER", "103");
        StandIn.open(ChatsActivity.class, intent);

        Intent chat = StandIn.nextStartedActivity();
        assertEquals(ChatsDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("103", chat.getStringExtra("ARTICLENUMBER"));
    }
}
