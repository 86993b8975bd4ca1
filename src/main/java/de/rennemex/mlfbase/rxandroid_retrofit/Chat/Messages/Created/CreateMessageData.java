/*
 * Read-only holder of a new message's id and its creation time as the service's date string, which
 * ChatMessage.mapDate can parse.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created;

/** The id and creation time the service gave a new message. */
public class CreateMessageData {
    private int messageId;
    private String created;

    public int getMessageId() { return messageId; }

    public String getCreated() { return created; }
}
