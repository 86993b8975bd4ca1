/*
 * Answer of messages/others; the list starts empty, and getMessages returns that same list, not a
 * copy.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others;

import java.util.ArrayList;
import java.util.List;

/** Newest first. */
public class OtherMessagesData {
    private List<Message> messages = new ArrayList<>();

    public List<Message> getMessages() { return messages; }
}
