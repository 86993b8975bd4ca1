/*
 * Sends chat pushes into the app and checks what follows: the fetch from the server, caching, the
 * unread count, the bus event, the notification and the dashboard badge. setUp enables push in the
 * app config. It logs 104 in on this device, both at the server and in ChatPrefs, and 101 on
 * another device. It then registers a counter on the bus, which tearDown removes again. Each test
 * has 101 send messages to 104 and then pushes the id of one of them.
 */
package de.rennemex.mlfbase.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ChatMessageReceivedEvent;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.dashboard.fragments.adapters.DashboardPageImagesAdapter;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.DashboardConfig;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat push through the Firebase messaging service: the new messages are fetched,
 * cached and counted; the open conversation shows one of its partner, otherwise a notification
 * appears, and the dashboard's chat tile shows the unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {
    private StandIn standIn;
    /**
     * Counts ChatMessageReceivedEvents; it is registered after the logins, so only events raised
     * by the test itself are counted.
     */
    private final Received received = new Received();

    public static class Received {
        int events;

        @Subscribe
        public void onChatMessage(ChatMessageReceivedEvent event) {
            events++;
        }
    }

    @Before
    public void setUp() {
        standIn = StandIn.start();
        standIn.setKey("config/00-App.json", "PushEnabled", true);
        Chat.startApp(standIn, null, null);
        // The server login uses this device's UniqueID, which makes this the device holding 104's
        // login. The ChatPrefs login lets the app treat 104 as logged in without going through the
        // password dialog.
        Chat.login(standIn, "104", App.getInstance().UniqueID);
        ChatPrefs.getInstance().edit().logIn("104").apply();
        Chat.login(standIn, "101", Chat.OTHER_DEVICE);
        BusProvider.getInstance().register(received);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(received);
        standIn.stop();
    }

    private static void pushChat(int messageId) {
        // The push data is given as alternating keys and values: a push of type chat whose feature
        // item id is the message id.
        Chat.push("peack-type", "chat", "peack-featureitemid", String.valueOf(messageId));
    }

    /** The notification of a chat push (id 0, the id of the push notifications). */
    private static Notification chatNotification() {
        // Returns null when no notification with id 0 was posted, which the open-conversation test
        // relies on.
        return shadowOf((NotificationManager) StandIn.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The unread badge of the chat's dashboard tile. */
    private static TextView chatBadge() {
        // The tile's place among all dashboard icons is split into a page and a slot on that page.
        // With, say, 6 tiles per page, index 8 gives page 1, slot 2. A fresh adapter for that page
        // renders the tile, so the badge shows the unread count at the moment of the call.
        int index = PEConfigReader.firstLevelModulesWithDashboardIcons.indexOf("Chat");
        int page = index / DashboardConfig.DASHBOARD_MAX_ITEMS;
        DashboardPageImagesAdapter tiles = new DashboardPageImagesAdapter(App.getInstance(), PEConfigReader.getDashboardIcons(page, App.getInstance()), page);
        View tile = tiles.getView(index % DashboardConfig.DASHBOARD_MAX_ITEMS, null, new FrameLayout(App.getInstance()));
        return tile.findViewById(R.id.chat_unread_messages);
    }

    @Test
    public void aPushWithNoChatOpenIsCachedCountedAndNotified() {
        int first = Chat.send(standIn, "/chat", "101", "104", "Die Lieferung ist da.");
        int second = Chat.send(standIn, "/chat", "101", "104", "Rampe 2, bitte.");
        pushChat(second);

        // The stored message id reaching the pushed id marks the end of the fetch.
        StandIn.awaitMain(() -> ChatPrefs.getInstance().getMessageId() == second);
        assertEquals(2, new ChatUtil().getAllFromCache(true, "101").size());
        // Both messages count as unread, because no conversation with 101 was open.
        assertEquals(2, new ChatUtil().getUnreadMessagesCount());
        assertEquals(1, received.events);
        Notification notification = chatNotification();
        assertEquals("Becker, Jonas", shadowOf(notification).getContentTitle().toString());
        assertEquals("Rampe 2, bitte.", shadowOf(notification).getContentText().toString());

        TextView badge = chatBadge();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge text matches getUnreadMessagesCount.
        assertEquals("2", badge.getText().toString());

        // the next fetch starts after the newest message
        pushChat(first);
        // Pushing the older id still triggers a fetch; the wait is for the second request for the
        // others' messages.
        StandIn.awaitMain(() -> standIn.server.requests("/chat/messages/others").size() == 2);
        // The regex keeps only the messageId parameter of the second request's query. It equals
        // the newest stored id, not the pushed one, so fetches go by the stored id.
        assertEquals("messageId=" + second, standIn.server.requests("/chat/messages/others").get(1).query.replaceAll(".*(messageId=\\d+).*", "$1"));
    }

    @Test
    public void aPushOfTheOpenConversationsPartnerIsShownThere() {
        Intent intent = new Intent(App.getInstance(), ChatsDetailActivity.class);
        intent.putExtra("ARTICLENUMBER", "101");
        ChatsDetailActivity screen = StandIn.open(ChatsDetailActivity.class, intent);
        ListView list = screen.findViewById(R.id.messagesContainer);

        pushChat(Chat.send(standIn, "/chat", "101", "104", "Bin gleich da."));
        // The open screen appends the pushed message itself.
        StandIn.awaitMain(() -> list.getAdapter().getCount() == 1);
        // A message shown in the open conversation counts as read, so no unread messages remain
        // and no notification is posted, while the bus event still fires once.
        assertEquals(0, new ChatUtil().getUnreadMessagesCount());
        assertEquals(1, received.events);
        assertNull(chatNotification());
    }
}
