/*
 * Handles incoming push payloads delivered as an Intent. onMessage checks the App module's
 * PushEnabled flag, then routes by the "peack-type" extra to a generic feature push, a chat push
 * or an AskTheExpert push. Chat and AskTheExpert pushes carry only an item id, so the message is
 * fetched over Retrofit and handed to the matching foreground screen with a short vibration, or,
 * for chat, shown as a system notification. Generic pushes are stored through the PushModel DAO
 * and notified, and the feature is opened directly when the app is in the foreground. The ctxt
 * field, set in onMessage, is read later by doVibrate and the notification builders.
 */
package de.rennemex.mlfbase;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ChatMessageReceivedEvent;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDashboardDetailActivity;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get.GetMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.Message;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.OtherMessagesData;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CheckUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ask_the_expert.enums.Action;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ACKFirebaseMessanger {

    private Vibrator vibrator;
    /**
     * Set by onMessage before any dispatch; doVibrate and both notification builders dereference
     * it, including from Retrofit callbacks that run after onMessage returns.
     */
    private Context ctxt;
    /**
     * Holds the contact last looked up for a chat notification; it is null when the partner id is
     * not among ChatUtil's contacts.
     */
    private SingleContact contact;

    /**
     * Assigned only on the chat branch of onMessage; createChatNotification reads it for the
     * fallback contact name, so it relies on that branch having run first.
     */
    private ChatConfig chatConfig;

    /**
     * Both notification paths post to this one channel, and on Android O and later they register
     * it under this id before each notify.
     */
    private static String channelId = "channelId_1"; // The id of the channel.
    private static String channelName = "Channel 1"; // The user-visible name of the channel.

    protected void onMessage(final Context context, Intent extras) {
        Logger.Log("GCM: Message recieved");

        // When the PushEnabled flag is false, every push is dropped without a notification or a
        // network call.
        if (PEConfigReader.getModule(Feature.App).<Boolean>getBool("PushEnabled")) {
            ctxt = context;
            String type = extras.getStringExtra("peack-type");
            // A missing or empty type marks a generic feature push; any type other than "chat" or
            // "AskTheExpert" (case-sensitive) is ignored.
            if (TextUtils.isEmpty(type)) {
                doOnMessage(context, extras);
            } else if (type.equals("chat")) {
                chatConfig = ChatUtil.getChatConfig();
                // Chat pushes are ignored entirely while chat is disabled in the chat config.
                if (chatConfig.isEnabled()) {
                    String messageId = extras.getStringExtra("peack-featureitemid");
                    doOnChatMessage(context, messageId);
                }
            } else if (type.equals("AskTheExpert")) {
                String messageId = extras.getStringExtra("peack-featureitemid");
                String action = extras.getStringExtra("peack-action");
                doOnAskTheExpertMessage(messageId, action);
            }
        }
    }

    /**
     * Parses the id and action; if either step throws, the defaults 0 and None stay and nothing is
     * fetched. For example "42" with "Delete" passes 42 and Delete, so
     * getAskTheExpertMessage("42", Delete) runs with the original string id.
     */
    private void doOnAskTheExpertMessage(final String messageId, final String strAction) {
        int messageIdFinal = 0;
        Action action = Action.None;
        try {
            messageIdFinal = Integer.parseInt(messageId);
            action = Action.fromString(strAction);
        } catch (Exception e) {
            Logger.LogDebug(e.getMessage());
        }
        if (messageIdFinal != 0 && action != Action.None)
            getAskTheExpertMessage(messageId, action);
    }

    /**
     * Integer.parseInt also throws NumberFormatException for a null id, so a missing, non-numeric
     * or zero id ends here without a request.
     */
    private void doOnChatMessage(final Context context, final String messageId) {
        final int messageIdFinal;
        try {
            messageIdFinal = Integer.parseInt(messageId);
        } catch (NumberFormatException e) {
            Logger.LogDebug(e.getMessage());
            return;
        }
        if (messageIdFinal == 0) {
            return;
        }
        getOthersMessages(context, messageIdFinal);
    }


    /**
     * Acts only while the AskTheExpert detail screen is current. A Delete needs no server data, so
     * a ChatMessage carrying just the id is passed on at once; any other action fetches the full
     * message by id through the survey Retrofit service.
     */
    private void getAskTheExpertMessage(final String messageId, final Action action) {
        if (!(App.getInstance().getScreentActivity() instanceof AskTheExpertDashboardDetailActivity))
            return;

        if (action == Action.Delete) {
            final ChatMessage chatMessage = new ChatMessage();
            // The id was already parsed in doOnAskTheExpertMessage, so this parse does not throw
            // on that path.
            chatMessage.setID(Integer.parseInt(messageId));

            ((AskTheExpertDashboardDetailActivity) App.getInstance().getScreentActivity()).onNewMessage(chatMessage, action);
            doVibrate();
        } else {
            try {
                App.getInstance().getSurveytRetrofit().create(MessageService.class).get(App.getInstance().APIKey, messageId).enqueue(new Callback<GetMessage>() {

                    @Override
                    public void onResponse(Call<GetMessage> call, final Response<GetMessage> response) {
                        // Non-success status codes are dropped silently, without a log entry.
                        if (ChatHttpStatusCode.isSuccess(response.code())) {

                            try {
                                ChatMessage chatMessage = ChatMessage.mapGet(response.body());

                                // Checked again because the response arrives asynchronously and
                                // the user may have left the detail screen in the meantime.
                                if (App.getInstance().getScreentActivity() instanceof AskTheExpertDashboardDetailActivity) {
                                    ((AskTheExpertDashboardDetailActivity) App.getInstance().getScreentActivity()).onNewMessage(chatMessage, action);
                                    doVibrate();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetMessage> call, Throwable t) {
                        Logger.LogDebug("onFailure in AskTheExpert: " + t.getMessage());
                    }
                });
            } catch (Exception ex) {
                // Catches synchronous failures while building or enqueuing the call; network
                // failures arrive in onFailure instead.
                Logger.LogError(ex.getMessage());
            }
        }
    }

    /**
     * Requests the other party's messages for the logged-in user, passing the last message id
     * stored in ChatPrefs rather than the pushed id, then searches the returned list for the
     * pushed id. Every returned message is cached and the stored id is advanced, so later pushes
     * start from the newest message seen.
     */
    private void getOthersMessages(final Context context, final int messageIdFinal) {
        try {
            App.getInstance().getChatRetrofit().create(MessageService.class).otherMessages(App.getInstance().APIKey, ChatPrefs.getInstance().getUser(), ChatPrefs.getInstance().getMessageId()).enqueue(new Callback<OtherMessagesData>() {
                @Override
                public void onResponse(Call<OtherMessagesData> call, final Response<OtherMessagesData> response) {
                    ChatConfig chatConfig = ChatUtil.getChatConfig();
                    if (!ChatHttpStatusCode.isSuccess(response.code())) {
                        return;
                    }
                    List<Message> messages = response.body().getMessages();
                    List<ChatMessage> chatMessages = ChatMessage.mapOthers(messages);

                    // An empty list returns before caching, before the stored id changes and
                    // before the analytics event.
                    if (chatMessages.isEmpty())
                        return;

                    new ChatUtil().addToCache(chatMessages);

                    // The first entry is taken as the newest, and the stored id only moves
                    // forward: with 100 stored, a first id of 105 stores 105, while a first id of
                    // 90 leaves 100.
                    int newestMsgId = messages.get(0).getId();
                    if (ChatPrefs.getInstance().getMessageId() < newestMsgId) {
                        ChatPrefs.getInstance().edit().setMessageId(newestMsgId).apply();
                    }

                    boolean isValidMessage = false;
                    // Only the first message whose id equals the pushed id is handled; break stops
                    // the search there.
                    for (ChatMessage message : chatMessages) {
                        if (message.getID() == messageIdFinal) {
                            Activity activity = App.getInstance().getScreentActivity();
                            // An open chat list only refreshes, and an open conversation with the
                            // same partner appends the message; any other screen or partner gets a
                            // system notification instead.
                            if (activity instanceof ChatsActivity) {
                                ((ChatsActivity) activity).onNewMessage();
                                doVibrate();
                            } else if (activity instanceof ChatsDetailActivity) {
                                ChatsDetailActivity chatsDetailActivity = (ChatsDetailActivity) activity;
                                if (chatsDetailActivity.getPartnerId().equals(message.getPartnerId())) {
                                    chatsDetailActivity.onNewMessage(message);
                                    doVibrate();
                                } else
                                    createChatNotification(context, message);
                            } else {
                                createChatNotification(context, message);
                            }
                            isValidMessage = true;
                            // The bus event is posted once per matched message, whichever of the
                            // three routes was taken.
                            BusProvider.getInstance().post(new ChatMessageReceivedEvent());
                            break;
                        }
                    }
                    // Sent after every non-empty successful response, labelled success when the
                    // pushed id was found and wrong-message otherwise.
                    GA.trackEvent(chatConfig.getTitleAnalytics(),
                            MLFGaIntStrings.ChatReceiveMessageAction,
                            isValidMessage ? MLFGaIntStrings.ChatSuccessLabel : MLFGaIntStrings.ChatWrongMessageLabel);
                }

                @Override
                public void onFailure(Call<OtherMessagesData> call, Throwable t) {
                    Logger.LogDebug("onFailure in GCM:" + t.getMessage());
                }
            });
        } catch (Exception ex) {
            Logger.LogError(ex.getMessage());
        }
    }

    /**
     * Opens the chat list when the app is in the foreground and the splash screen otherwise. The
     * dialog extras are added only for a logged-in chat user. Request code 0 with
     * FLAG_UPDATE_CURRENT means all these notifications share one PendingIntent whose extras are
     * replaced by the latest message.
     */
    private void createChatNotification(final Context context, final ChatMessage chatMessage) {

        Intent intent = new Intent(context, !CheckUtil.isAppInBackground() ? ChatsActivity.class : SplashScreenActivity.class);
        if (ChatPrefs.getInstance().isLogged()) {
            intent.putExtra("SHOW_DIALOG", true);
            intent.putExtra("IS_CHAT", true);
            intent.putExtra("ARTICLENUMBER", chatMessage.getPartnerId());
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        contact = ChatUtil.getContacts().get(chatMessage.getPartnerId());
        String contactname = null;
        if (contact != null) {
            contactname = contact.getUserName();
        } else {
            // Partners missing from the contact map are shown under the configured unknown-contact
            // name.
            contactname = chatConfig.getUnknownContactname();
        }

        Bitmap picture = BitmapFactory.decodeResource(ctxt.getResources(),
                R.drawable.ic_notification);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(ctxt, channelId)
                .setSmallIcon(R.drawable.ic_message_white)
                .setLargeIcon(picture)
                .setContentTitle(contactname)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_VIBRATE
                )
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setLights(Color.RED, 0, 1)
                .setContentText(chatMessage.getMessage());


        NotificationManager notificationManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a registered channel, so the channel is created here
        // before every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Id 0 is also used by doOnMessage, so each new notification from either path replaces the
        // one shown before.
        notificationManager.notify(0, notification.build());
    }

    /**
     * Vibrates for 300 ms only when CheckUtil reports the vibrator setting as on; it is used only
     * when a message is shown inside an open screen rather than notified.
     */
    private void doVibrate() {
        if (CheckUtil.isVibratorOn(ctxt.getApplicationContext())) {
            vibrator = (Vibrator) ctxt.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null)
                vibrator.vibrate(300);
        }
    }

    /**
     * Handles a generic push: it reads the feature, item id, title and message extras, ages the
     * stored pushes, stores this one, posts a notification that opens the splash screen with those
     * extras, and opens the feature at once when the app is in the foreground.
     */
    private void doOnMessage(Context context, Intent extras) {
        Logger.Log("GCM: Message received");
        String featureName = extras.getStringExtra("peack-feature");
        String featureItemId = extras.getStringExtra("peack-featureItemId");
        String title = extras.getStringExtra("peack-title");
        String message = extras.getStringExtra("peack-message");

        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("SHOW_DIALOG", true);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        intent.putExtra("ARTICLENUMBER", featureItemId);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        PushModel pushModel = new PushModel();
        PushModelDao pushModelDao = App.getInstance().daoSession.getPushModelDao();
        List<PushModel> pushModels = pushModelDao.queryBuilder().list();
        // Ages every stored push. Rows without a feature name are deleted. Rows already marked
        // dialog-opened are deleted once their module is marked opened. Every other row is marked
        // dialog-opened, so after the loop no remaining row is still unopened.
        for (PushModel model :
                pushModels) {
            if (model.getFeatureName() == null) {
                pushModelDao.delete(model);
            } else if (model.getDialogOpened()) {
                if (model.getModuleWithMarkOpened())
                    pushModelDao.delete(model);
                else {
                    model.setDialogOpened(true);
                    pushModelDao.update(model);
                }
            } else {
                model.setDialogOpened(true);
                pushModelDao.update(model);
            }
        }

        Bitmap picture = BitmapFactory.decodeResource(ctxt.getResources(),
                R.drawable.ic_notification);

        Logger.Log("GCM: Acme push message. Title: " + title);
        GA.trackEvent(MLFGaIntStrings.RemoteNotification_Event_Category,
                MLFGaIntStrings.RemoteNotification_Event_Action_MessageRecieved,
                extras.getStringExtra("peack-title"));

        final NotificationCompat.Builder notification = new NotificationCompat.Builder(ctxt, channelId)
                .setSmallIcon(R.drawable.ic_message_white)
                .setLargeIcon(picture)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_VIBRATE
                )
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentText(message);

        notification.setContentTitle(title);

        notification.setContentText(message);


        pushModel.setFeatureName(featureName);
        pushModel.setFeatureParam(featureItemId);
        pushModel.setTitle(title);
        pushModel.setMessage(message);
        pushModel.setModuleWithMarkOpened(false);
        pushModel.setDialogOpened(false);
        // Stores the arrival time in epoch milliseconds.
        pushModel.setDateTimeReceived(System.currentTimeMillis());
        // Any stored push with the same feature name (or, for a push without one, any other push
        // without one) is replaced, so at most one push per feature is kept.
        List<PushModel> source = pushModelDao.queryBuilder().where(pushModel.getFeatureName() != null ? PushModelDao.Properties.FeatureName.eq(pushModel.getFeatureName()) : PushModelDao.Properties.FeatureName.isNull()).list();
        for (PushModel model :
                source) {
            pushModelDao.delete(model);
        }
        // The insert runs after the deletes, so the new push is the only stored row for its
        // feature and the only row whose dialog is still unopened.
        pushModelDao.insert(pushModel);


        NotificationManager notificationManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationManager.notify(0 /* ID of notification */, notification.build());

        // In the foreground the feature is also opened directly through the access check, in
        // addition to the notification posted above.
        if (!CheckUtil.isAppInBackground()) {
            new AccessControlHelper().startActivityWithCheckedAccess(
                    context,
                    featureName,
                    featureItemId);
        }
    }
}
