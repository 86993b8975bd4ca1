/*
 * Checks the plain rules the chat code rests on, with no server or screens involved. These are the
 * password check and message hash of MD5Util, how ChatHttpStatusCode sorts codes, the unread
 * bookkeeping of the ChatUtil cache, the parsing of survey push actions, and the mapping of the
 * user's own history into ChatMessages. Only the last test writes ChatPrefs; the cache test clears
 * the cache before and after itself.
 */
package de.rennemex.mlfbase.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.ask_the_expert.enums.Action;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the chat jobs rest on: the hashes, how status codes are read, and unread counting. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @Test
    public void passwordAndMessageHashes() {
        // ChatPasswort of Schulz (104) in stubs/data/articles/ansprechpartner.json
        String stored = "f74f60094687ed827941c3084758ea11";
        // The check takes the user id as well as the password: the same password against the same
        // stored hash fails for 101, and a wrong or empty password fails for 104.
        assertTrue(MD5Util.isPasswordValid("104", Chat.PASSWORD, stored));
        assertFalse(MD5Util.isPasswordValid("101", Chat.PASSWORD, stored));
        assertFalse(MD5Util.isPasswordValid("104", "Demo", stored));
        assertFalse(MD5Util.isPasswordValid("104", "", stored));
        // The message hash is computed from two user ids and the text; a fixed expected value pins
        // the computation down.
        assertEquals("b96f0e0ea2085b04536433531350c699", MD5Util.createMessageHash("104", "101", "Hallo Jonas"));
    }

    @Test
    public void statusCodes() {
        assertTrue(ChatHttpStatusCode.isSuccess(200));
        assertTrue(ChatHttpStatusCode.isSuccess(201));
        // logged in on another device: neither, the login offers the relocate
        assertFalse(ChatHttpStatusCode.isSuccess(922));
        assertFalse(ChatHttpStatusCode.isError(922));
        assertTrue(ChatHttpStatusCode.isError(404));
        assertTrue(ChatHttpStatusCode.isError(500));
        // A code such as 304 is not an error, so error handling stays limited to codes like 404
        // and 500.
        assertFalse(ChatHttpStatusCode.isError(304));
    }

    @Test
    public void unreadMessagesAreCountedPerPartnerAndStayReadWhenFetchedAgain() {
        ChatUtil cache = new ChatUtil();
        // Starts from an empty cache, so the counts below depend only on these three messages.
        cache.removeAllCache();
        cache.addToCache(ChatsListTest.message(1, "101", false, false, "a", 1000));
        cache.addToCache(ChatsListTest.message(2, "101", true, false, "b", 2000));
        cache.addToCache(ChatsListTest.message(3, "103", false, false, "c", 3000));
        // Message 2 is the user's own and is not counted, even though its read flag is false.
        // Messages 1 and 3 give the total of 2, and 101 has 1.
        assertEquals(2, cache.getUnreadMessagesCount());
        assertEquals(1, cache.getUnreadMessagesCount("101"));

        cache.updateUnreadMessages("101");
        // a later fetch of the others' messages brings message 1 again, unread
        cache.addToCache(ChatsListTest.message(1, "101", false, false, "a", 1000));
        // Adding message 1 again with read false neither duplicates it nor makes it unread again:
        // only message 3 is still unread, and 101 still has two messages.
        assertEquals(1, cache.getUnreadMessagesCount());
        assertEquals(2, cache.getAllFromCache(true, "101").size());

        // Marks a single message read by its id.
        cache.updateUnreadMessage(3);
        assertEquals(0, cache.getUnreadMessagesCount());
        cache.removeAllCache();
        assertTrue(cache.getChatPartners().isEmpty());
    }

    @Test
    public void surveyPushActions() {
        assertEquals(Action.Delete, Action.fromString("Delete"));
        // Matching ignores case; an unknown name or null gives None instead of failing.
        assertEquals(Action.Update, Action.fromString("update"));
        assertEquals(Action.None, Action.fromString("Archive"));
        assertEquals(Action.None, Action.fromString(null));
    }

    @Test
    public void theOwnHistoryIsSplitIntoMineAndThePartners() {
        // The logged-in user decides which messages are the user's own.
        ChatPrefs.getInstance().edit().logIn("104").apply();
        List<Message> history = new Gson().fromJson(
                "[{\"id\":2,\"senderId\":\"104\",\"receiverId\":\"101\",\"message\":\"Hallo\",\"created\":\"2025-05-13T08:00:00Z\"},"
                        + "{\"id\":1,\"senderId\":\"101\",\"receiverId\":\"104\",\"message\":\"Moin\",\"created\":\"kein Datum\"}]",
                new TypeToken<List<Message>>() {}.getType());
        // For each message, isMe holds when the sender is the logged-in user, and the partner is
        // the other side, which is 101 either way.
        List<ChatMessage> mapped = ChatMessage.mapMy(history);
        assertTrue(mapped.get(0).isMe());
        assertEquals("101", mapped.get(0).getPartnerId());
        // The timestamp with a trailing Z is read as UTC into epoch milliseconds; the second
        // message's unreadable date does not stop it being mapped.
        assertEquals(1747123200000L, mapped.get(0).getCreated().getTime());
        assertFalse(mapped.get(1).isMe());
        assertEquals("101", mapped.get(1).getPartnerId());
    }
}
