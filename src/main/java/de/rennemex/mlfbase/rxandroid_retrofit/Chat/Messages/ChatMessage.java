/*
 * Turns the service's message types into one app-side message. mapMy, mapOthers and mapGet all go
 * through map, which copies the shared fields from ServiceMessage and picks the conversation
 * partner. mapMy then marks every message as read; the other two keep the default of unread. Dates
 * are parsed from the services' UTC format, with the current time as the fallback.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get.GetMessage;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A message as the app keeps it: partnerId is the other side of the conversation, me tells
 * whether the logged-in user sent it.
 */
public class ChatMessage {
    /** The services' date format, in UTC. */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private int id;
    private boolean me;
    private String message;
    private String partnerId;
    /**
     * Kept as the service gave it: for a received message it is the user, for a sent one it equals
     * partnerId.
     */
    private String receiverId;
    private Date created;
    private boolean read;

    public int getID() { return id; }

    public void setID(int id) { this.id = id; }

    public boolean isMe() { return me; }

    public void setMe(boolean me) { this.me = me; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public String getPartnerId() { return partnerId; }

    public void setPartnerId(String partnerId) { this.partnerId = partnerId; }

    public String getReceiverId() { return receiverId; }

    public void setReceiverId(String receiverId) { this.receiverId = receiverId; }

    public Date getCreated() { return created; }

    public void setCreated(Date created) { this.created = created; }

    public boolean isRead() { return read; }

    public void setRead(boolean read) { this.read = read; }

    public static Date mapDate(String date) throws ParseException {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps parsing independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // parse reads from the start of the string and ignores any trailing text after the
        // pattern.
        return format.parse(date);
    }

    /** The current time when the date cannot be read. */
    private static Date mapDateOrNow(String date) {
        try {
            return mapDate(date);
        } catch (Exception e) {
            // Catching Exception covers a malformed string as well as a null one.
            return new Date();
        }
    }

    /**
     * The user's own history: sent messages are the user's, the partner is the other side. All of
     * it counts as read.
     */
    public static List<ChatMessage> mapMy(List<de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message> messages) {
        String user = ChatPrefs.getInstance().getUser();
        List<ChatMessage> result = new ArrayList<>();
        for (de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message m : messages) {
            // A message whose sender is the stored user is marked as the user's own, so its
            // partner becomes the receiver.
            ChatMessage msg = map(m, user.equals(m.getSenderId()));
            msg.setRead(true);
            result.add(msg);
        }
        return result;
    }

    /** Messages others sent to the user; they are unread. */
    public static List<ChatMessage> mapOthers(List<de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.Message> messages) {
        List<ChatMessage> result = new ArrayList<>();
        for (de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.Message m : messages) {
            // me is false here, so each message's partner is its sender.
            result.add(map(m, false));
        }
        return result;
    }

    public static ChatMessage mapGet(GetMessage message) {
        return map(message, false);
    }

    /** Unread; the partner is the receiver of the user's own message, else the sender. */
    private static ChatMessage map(ServiceMessage m, boolean me) {
        ChatMessage msg = new ChatMessage();
        msg.setID(m.getId());
        msg.setMe(me);
        // For a message sent from U to P the partner is P, and for one received from P it is again
        // P, so both directions fall into the same conversation.
        msg.setPartnerId(me ? m.getReceiverId() : m.getSenderId());
        msg.setReceiverId(m.getReceiverId());
        msg.setMessage(m.getMessage());
        msg.setCreated(mapDateOrNow(m.getCreated()));
        return msg;
    }
}
