/*
 * Obtains the Firebase Cloud Messaging token and stores it with the app's version code in a
 * private preferences file. Later it returns that token only while the version code is unchanged.
 * startRegistration is asynchronous: the token is stored and the listener is notified in the
 * task's completion callback, with a null token when fetching failed. getRegistrationId returns an
 * empty string both when nothing was stored and when the stored version differs from the installed
 * one, so callers see no token after an app update.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;

public class GCMUtil {
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static GCMUtil instance;

    public static GCMUtil getInstance() {
        // The single shared instance is created lazily on the first call.
        if (instance == null) {
            instance = new GCMUtil();
        }
        return instance;
    }

    public void startRegistration(FirebaseResultListener listener) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // Get new FCM registration token
                    if (!task.isSuccessful()) {
                        // A failed task is only logged; task.getResult() then throws, and the
                        // token stays null.
                        Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                    }

                    String resultToken = null;
                    try {
                        resultToken = task.getResult().getToken();
                    } catch (Exception ignore) {

                    }

                    // A null or empty token is not stored, but the listener is still notified with
                    // it.
                    if (!TextUtils.isEmpty(resultToken)) {
                        storeRegistrationId(App.getInstance(), resultToken);
                    }

                    if (listener != null) {
                        listener.notify(resultToken);
                    }

                });

    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("MLF", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        // The version code is saved next to the token so that getRegistrationId can detect an app
        // update; commit writes synchronously.
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration ID is not available.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            Logger.LogWarning("GCMUtil : Registration not found in cache.");
            return "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Logger.LogWarning("GCMUtil : pp version changed.");
                return "";
            }
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // The preferences file is named after DashboardActivity's simple class name.
        return App.getInstance().getSharedPreferences(DashboardActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // This integer is the one getRegistrationId compares against the stored version.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Receives the fetched token, or null when none could be read.
     */
    public interface FirebaseResultListener {
        void notify(String entity);
    }
}
