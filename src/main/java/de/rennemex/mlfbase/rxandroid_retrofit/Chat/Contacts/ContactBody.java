/*
 * Immutable request body for the chat contact calls, holding the api key, user id, device id and
 * push token sent through ContactService.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts;

/** A contact's login on this device. */
public class ContactBody {
    private final String apiKey;
    private final String userId;
    private final String deviceId;
    private final String pushToken;

    public ContactBody(String apiKey, String userId, String deviceId, String pushToken) {
        this.apiKey = apiKey;
        this.userId = userId;
        this.deviceId = deviceId;
        this.pushToken = pushToken;
    }
}
