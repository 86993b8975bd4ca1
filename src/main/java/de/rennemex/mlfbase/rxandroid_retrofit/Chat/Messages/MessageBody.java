/*
 * Holds the fields of a message to create and is sent as the body of MessageService.create. It has
 * no getters, so only the converter that serializes it reads the fields.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

/** A new message; hash is MD5Util.createMessageHash(senderId, receiverId, message). */
public class MessageBody {
    private final String apiKey;
    private final String senderId;
    private final String senderName;
    private final String receiverId;
    private final String message;
    private final String hash;

    /**
     * Stores the hash as given; nothing here checks that it matches the other arguments.
     */
    public MessageBody(String apiKey, String senderId, String senderName, String receiverId, String message, String hash) {
        this.apiKey = apiKey;
        this.senderId = senderId;
        this.senderName = senderName;
        this.receiverId = receiverId;
        this.message = message;
        this.hash = hash;
    }
}
