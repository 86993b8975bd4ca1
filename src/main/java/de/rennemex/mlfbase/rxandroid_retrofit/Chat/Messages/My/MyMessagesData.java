/*
 * Answer of messages/my; the list starts empty, and getMessages returns that same list.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My;

import java.util.ArrayList;
import java.util.List;

public class MyMessagesData {
    private List<Message> messages = new ArrayList<>();

    public List<Message> getMessages() { return messages; }
}
