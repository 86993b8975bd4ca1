/*
 * Runs push registration in a background intent service. Each start first puts up a low-importance
 * foreground notification when ServiceUtils asks for one; after that, only intents carrying the
 * register action go on. The token from GCMUtil goes to registerAtPortal, which posts a JSON
 * description of the device to the mobile service's custom API. Every failure ends in
 * registrationFailed, which logs it and tracks one failure event: no token, no FirebaseApp, no
 * client or a failed API call. A success tracks a success event. The service keeps no state
 * between intents.
 */
package de.rennemex.mlfbase.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.service.base.PriorityIntentService;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ServiceUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.ArrayList;

/**
 * Registers the device for push messages: gets the Firebase token through GCMUtil and registers
 * it, with the device, app and content group, at the mobile portal, the custom API
 * "registerdevice" of the app's mobile service (App.AzureCacheMobileServiceClient). Both steps are
 * asynchronous; the outcome is tracked as a RemoteNotification event.
 */
public class GooglePushMobilePortalMobileService extends PriorityIntentService {

    /**
     * Only intents with exactly this action register; onHandleIntent drops any other.
     */
    private static final String ACTION_REGISTER = "de.rennemex.actions.REGISTER_TO_GCM_AND_MOBILEPORTAL";
    private static final String PORTAL_API = "registerdevice";

    public GooglePushMobilePortalMobileService() {
        super("GooglePushMobilePortalMobileService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForeground() {
        if (ServiceUtils.shouldProcessInForeground()) {
            String registeringText = null;
            // The config may not be loaded yet when the service starts, so AppConfig is read only
            // once PEConfigReader and its App module exist.
            if (PEConfigReader.instance != null && PEConfigReader.getAppModule() != null) {
                registeringText = new AppConfig().getRegisteringPushText();
            }
            // Missing or empty config text falls back to the string resource, so the notification
            // always has text.
            if (TextUtils.isEmpty(registeringText)) {
                registeringText = App.getInstance().getString(R.string.registering_push);
            }

            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every start.
            NotificationChannel channel = new NotificationChannel(ServiceUtils.FOREGROUND_SERVICE_CHANNEL_ID, ServiceUtils.FOREGROUND_SERVICE_CHANNEL_READABLE_NAME, NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            // Ongoing, so the user cannot swipe it away while the service runs in the foreground.
            Notification notification = new NotificationCompat.Builder(this, ServiceUtils.FOREGROUND_SERVICE_CHANNEL_ID)
                    .setContentText(registeringText)
                    .setSmallIcon(DrawableUtil.getAppIconResourceId())
                    .setOngoing(true)
                    .build();

            startForeground(ServiceUtils.FOREGROUND_SERVICE_NOTIFICATION_ID, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // A null intent or another action returns before any token request, and no event is
        // tracked for it.
        if (intent == null || !ACTION_REGISTER.equals(intent.getAction())) {
            return;
        }
        try {
            // The callback may run after onHandleIntent has returned. A null or empty token is
            // tracked as a failure; any other token goes on to the portal.
            GCMUtil.getInstance().startRegistration(token -> {
                if (TextUtils.isEmpty(token)) {
                    registrationFailed("no token");
                } else {
                    registerAtPortal(token);
                }
            });
        } catch (IllegalStateException e) {
            // No FirebaseApp (it starts with the app from its Firebase settings), so no token.
            registrationFailed(e.getMessage());
        }
    }

    private void registerAtPortal(String token) {
        // Without a mobile service client the failure is tracked and the portal call is skipped,
        // instead of throwing.
        if (App.AzureCacheMobileServiceClient == null) {
            registrationFailed("no mobile service");
            return;
        }
        // The portal gets the app key, token, platform, app version, device id, user guid and
        // current content group, all read at registration time.
        JsonObject body = new JsonObject();
        body.addProperty("App", App.getInstance().APIKey);
        body.addProperty("Token", token);
        body.addProperty("Os", "Android");
        body.addProperty("AppVersion", App.getInstance().Version);
        body.addProperty("Udid", App.getInstance().PhoneID);
        body.addProperty("UserGuid", App.getInstance().UniqueID);
        body.addProperty("ContentGroup", ContentGroup.getInstance().getGroup());

        // The empty list means no extra query parameters. The answer's JSON is ignored; only
        // whether an error came back decides between failure and success.
        App.AzureCacheMobileServiceClient.invokeApi(PORTAL_API, body, "POST", new ArrayList<Pair<String, String>>(), (jsonElement, e, response) -> {
            if (e != null) {
                registrationFailed(e.getMessage());
            } else {
                Logger.Log("Push registration: registered at the mobile portal");
                GA.trackEvent(MLFGaIntStrings.RemoteNotification_Event_Category,
                        MLFGaIntStrings.RemoteNotification_Event_Action_RegistrationSucceeded, App.getInstance().AppName);
            }
        });
    }

    /**
     * All failure paths end here. The reason goes only to the log; the tracked event carries just
     * the app name as its label.
     */
    private void registrationFailed(String reason) {
        Logger.LogError("Push registration failed: " + reason);
        GA.trackEvent(MLFGaIntStrings.RemoteNotification_Event_Category,
                MLFGaIntStrings.RemoteNotification_Event_Action_RegistrationFailed, App.getInstance().AppName);
    }
}
