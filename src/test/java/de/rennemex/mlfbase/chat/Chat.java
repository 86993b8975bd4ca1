/*
 * Helpers that put the app into its state after start-up and then play the other side of chat and
 * survey traffic. startApp must run first: it loads the config and the contacts module, runs
 * InitUtils and discards the service start that InitUtils requests. push builds a RemoteMessage
 * and hands it to a newly created messaging service. login, dismiss, send and messagesOf call the
 * server's REST paths over OkHttp with the app's APIKey and a per-service AppKey header, and post
 * is the shared request path for the write calls.
 */
package de.rennemex.mlfbase.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.ACKFirebaseMessagingService;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.Hasher;
import de.rennemex.mlfbase.utility.InitUtils;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Test support of the chat area: the app started on the stand-in server with the chat contacts
 * cached, its dialogs and pushes, and the other side of the chat (a partner on another device)
 * played through the chat service's REST paths.
 */
final class Chat {
    /** The chat password of every contact in stubs/data/articles/ansprechpartner.json. */
    static final String PASSWORD = "demo";
    /**
     * The module name the contacts feature is loaded under.
     */
    static final String CONTACTS = "Ansprechpartner";
    static final String OTHER_DEVICE = "anderes-geraet";

    private Chat() {
    }

    /** The app after its start: config, the contacts module, then InitUtils (chat and survey clients). */
    static void startApp(StandIn standIn, Feature type, String module) {
        standIn.loadConfig();
        StandIn.loadModule(Feature.Contacts, CONTACTS);
        // A null type loads only the contacts module.
        if (type != null) {
            StandIn.loadModule(type, module);
        }
        // Runs last, so the config and modules it reads are already loaded.
        new InitUtils().initAfterAppStart();
        // InitUtils asks the data service for fresh contacts; nothing runs it here
        shadowOf(StandIn.app()).clearStartedServices();
    }

    /** Waits for a shown dialog other than the one given (null: any). */
    static AlertDialog awaitDialog(AlertDialog previous) {
        // previous is compared by identity, and the dialog must also be showing. If the given
        // dialog is still the latest one, the wait goes on until another dialog replaces it.
        StandIn.awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the main-looper work the click posted before the caller checks its effect.
        StandIn.idle();
    }

    /** A push as Firebase hands it to the app's messaging service. */
    static void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm.googleapis.com");
        // Arguments go in pairs: even index is the key and the next one its value. An odd count
        // throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each push gets a fresh service that is created and then destroyed, so nothing is kept
        // between pushes.
        ServiceController<ACKFirebaseMessagingService> service = Robolectric.buildService(ACKFirebaseMessagingService.class).create();
        service.get().onMessageReceived(message.build());
        service.destroy();
    }

    /** Logs the contact in at the chat service from the device (this app's device: App.UniqueID). */
    static int login(StandIn standIn, String userId, String deviceId) {
        return contacts(standIn, "create", userId, deviceId);
    }

    static int dismiss(StandIn standIn, String userId, String deviceId) {
        return contacts(standIn, "dismiss", userId, deviceId);
    }

    /**
     * Login and dismiss send the same body with an empty pushToken and always use the chat key.
     * Only the HTTP status is returned.
     */
    private static int contacts(StandIn standIn, String call, String userId, String deviceId) {
        JsonObject body = new JsonObject();
        body.addProperty("apiKey", App.getInstance().APIKey);
        body.addProperty("userId", userId);
        body.addProperty("deviceId", deviceId);
        body.addProperty("pushToken", "");
        return post(standIn, "/chat/contacts/" + call, "chat-demo-key", body).code;
    }

    /** A message through the chat ("/chat") or survey ("/survey") service; returns its id. */
    static int send(StandIn standIn, String service, String senderId, String receiverId, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("apiKey", App.getInstance().APIKey);
        body.addProperty("senderId", senderId);
        body.addProperty("senderName", "");
        body.addProperty("receiverId", receiverId);
        body.addProperty("message", text);
        // The md5 of senderId, receiverId and text joined with no separator.
        body.addProperty("hash", Hasher.md5(senderId + receiverId + text));
        // Only "/chat" gets the chat key; any other service path gets the survey key.
        Answer answer = post(standIn, service + "/messages/create", service.equals("/chat") ? "chat-demo-key" : "survey-demo-key", body);
        // Any status other than 201 fails the test before the body is parsed.
        if (answer.code != 201) {
            fail("message not created: " + answer.code);
        }
        return JsonParser.parseString(answer.body).getAsJsonObject().get("messageId").getAsInt();
    }

    /** The texts of the messages the service holds for the user (newest first). */
    static List<String> messagesOf(StandIn standIn, String service, String userId) {
        Request request = new Request.Builder()
                .url(standIn.baseUrl() + service + "/messages/my?apiKey=" + App.getInstance().APIKey + "&userId=" + userId)
                .header("AppKey", service.equals("/chat") ? "chat-demo-key" : "survey-demo-key").build();
        List<String> texts = new ArrayList<>();
        // try-with-resources closes the response, and an I/O failure is rethrown as
        // UncheckedIOException.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            for (com.google.gson.JsonElement message : JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("messages")) {
                texts.add(message.getAsJsonObject().get("message").getAsString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return texts;
    }

    /**
     * Status code and body text of a post, read while the response is still open.
     */
    static final class Answer {
        final int code;
        final String body;

        Answer(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Answer post(StandIn standIn, String path, String appKey, JsonObject body) {
        Request request = new Request.Builder().url(standIn.baseUrl() + path).header("AppKey", appKey)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A response without a body gives the empty string.
            return new Answer(response.code(), response.body() != null ? response.body().string() : "");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
