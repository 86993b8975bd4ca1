/*
 * Tells whether the app is in the background, using a static count of started activities that
 * ForegroundTracker keeps, and whether the ringer allows vibration.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

public class CheckUtil {
    /**
     * Touched only by the lifecycle callbacks, which Android calls on the main thread.
     */
    private static int startedActivities = 0;

    /** Counts the started activities of the app; App registers it. */
    public static class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        /** A new application (process) has no started activity yet. */
        public ForegroundTracker() { startedActivities = 0; }

        /**
         * When one activity opens another, the new one starts before the old one stops, so the
         * count does not drop to zero between them.
         */
        @Override public void onActivityStarted(Activity activity) { startedActivities++; }
        @Override public void onActivityStopped(Activity activity) { startedActivities--; }
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    public static boolean isAppInBackground() {
        // Compares with less than or equal, so a count that went below zero still reads as
        // background.
        return startedActivities <= 0;
    }

    /** False when the ringer is silent. */
    public static boolean isVibratorOn(Context context) {
        // Vibrate and normal ringer modes both give true.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }
}
