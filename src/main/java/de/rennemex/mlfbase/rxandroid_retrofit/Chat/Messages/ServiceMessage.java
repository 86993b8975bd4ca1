/*
 * Read-only message fields with no setters or constructor, so they get values only by
 * deserializing a service answer. created stays a raw String for callers to parse.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

/** One message as the chat and survey services send it; created in ChatMessage's date format. */
public class ServiceMessage {
    private int id;
    private String senderId;
    private String receiverId;
    private String message;
    private String created;

    public int getId() { return id; }

    public String getSenderId() { return senderId; }

    public String getReceiverId() { return receiverId; }

    public String getMessage() { return message; }

    public String getCreated() { return created; }
}
