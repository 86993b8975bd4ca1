/*
 * Looks up stored pushes through the DAO and turns them into app-internal broadcasts. The
 * dashboard update is always sent; the dialog broadcast is sent only while a push still waits for
 * its dialog. The queries run on the caller's thread.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.Intent;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.PushModelDao;

import java.util.List;

/**
 * The stored pushes (PushModel rows written by ACKFirebaseMessanger) reach the visible screen
 * through two broadcasts that PushBroadcastReceiver handles: one marks the dashboard tiles of
 * features with an open push, one shows the dialog of the newest push not shown yet.
 */
public class PushUtils {
    public static final String ACTION_SHOW_PUSH_DIALOG = "de.rennemex.intent.action.MESSAGE_SHOWPUSHDIALOG";
    public static final String ACTION_UPDATE_DASHBOARD = "de.rennemex.intent.action.MESSAGE_UPDATEDASHBOARD";

    public static void startPushBroadcast(Context context) {
        sendBroadcast(context, ACTION_UPDATE_DASHBOARD);
        // This queries the database before sending, so no dialog broadcast goes out when nothing
        // is pending.
        if (getPushForDialog() != null) {
            sendBroadcast(context, ACTION_SHOW_PUSH_DIALOG);
        }
    }

    private static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        // Receivers whose filters list the default category still match this intent.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package name limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The newest push whose dialog was not shown yet, or null. */
    public static PushModel getPushForDialog() {
        List<PushModel> pushModels = App.getInstance().getDaoSession().getPushModelDao().queryBuilder()
                .where(PushModelDao.Properties.DialogOpened.eq(false))
                .orderDesc(PushModelDao.Properties.DateTimeReceived).list();
        return pushModels.isEmpty() ? null : pushModels.get(0);
    }

    /** Whether a push for the feature waits for the feature to be opened. */
    public static boolean hasOpenPush(String featureName) {
        // Counting is enough here, so no rows are loaded.
        return App.getInstance().getDaoSession().getPushModelDao().queryBuilder()
                .where(PushModelDao.Properties.FeatureName.eq(featureName),
                        PushModelDao.Properties.ModuleWithMarkOpened.eq(false))
                .count() > 0;
    }
}
