/*
 * Starts and stops services, choosing a foreground start on Android O and later. The public
 * constants give the foreground notification id, channel id and channel name.
 * sendRegistrationToServer sends a push registration request with priority 2 through startService,
 * and only when the device is online.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.rennemex.mlfbase.service.GooglePushMobilePortalMobileService;
import de.rennemex.mlfbase.service.base.PriorityIntentService;

public class ServiceUtils {
    public static int FOREGROUND_SERVICE_NOTIFICATION_ID = 999;
    public static String FOREGROUND_SERVICE_CHANNEL_ID = "fg_service_channel_id";
    public static String FOREGROUND_SERVICE_CHANNEL_READABLE_NAME = "App l\u00e4uft";
    public static final String STOP_SERVICE = "stop_service";

    /**
     * This is an instance method, unlike the static helpers. It returns silently when offline, so
     * no registration is queued.
     */
    public void sendRegistrationToServer(Context context) {
        // check if Network is available
        if (NetworkStateUtil.isOnline(context)) {
            Intent initServiceIntent = new Intent(context, GooglePushMobilePortalMobileService.class);
            initServiceIntent.putExtra(PriorityIntentService.EXTRA_PRIORITY, 2);
            initServiceIntent.setAction("de.rennemex.actions.REGISTER_TO_GCM_AND_MOBILEPORTAL");

            startService(context, initServiceIntent);
        }
    }

    public static void startService(Context context, Intent initServiceIntent) {
        // From O on, a service started this way must call startForeground itself soon after
        // starting, or the system stops it.
        if (shouldProcessInForeground())
            context.startForegroundService(initServiceIntent);
        else
            context.startService(initServiceIntent);
    }

    public static void stopService(Context context, Intent initServiceIntent) {
        context.stopService(initServiceIntent);
    }

    public static boolean shouldProcessInForeground() {
        // VERSION_CODES.O is API level 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
