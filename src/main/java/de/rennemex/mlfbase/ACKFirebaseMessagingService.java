/*
 * Turns each incoming push into a bare Intent whose String extras are the push's data pairs and
 * hands it, with this service as context, to a new ACKFirebaseMessanger, so no messenger object is
 * kept between messages.
 */
package de.rennemex.mlfbase;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.rennemex.mlfbase.utility.ServiceUtils;

import java.util.Map;

/**
 * Receives the app's Firebase messages and hands each push's data, as the extras of an Intent,
 * to ACKFirebaseMessanger. A new token is registered again at the mobile portal.
 */
public class ACKFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The Intent has no action or target and only carries the extras.
        Intent extras = new Intent();
        // Only the data map is copied; the title and body of a notification payload never reach
        // the extras.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            extras.putExtra(entry.getKey(), entry.getValue());
        }
        new ACKFirebaseMessanger().onMessage(this, extras);
    }

    @Override
    public void onNewToken(String token) {
        // The token argument is not passed on; the call receives only this service as context.
        new ServiceUtils().sendRegistrationToServer(this);
    }
}
