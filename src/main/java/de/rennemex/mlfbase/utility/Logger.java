/*
 * Wraps android.util.Log with App.LOGTAG at info, debug, error or warning level; String.valueOf
 * turns a null message into "null" text.
 */
package de.rennemex.mlfbase.utility;

import android.util.Log;

import de.rennemex.mlfbase.App;

public class Logger {

    public static void Log(String message) { Log.i(App.LOGTAG, String.valueOf(message)); }

    public static void LogDebug(String message) { Log.d(App.LOGTAG, String.valueOf(message)); }

    public static void LogError(String message) { Log.e(App.LOGTAG, String.valueOf(message)); }

    public static void LogWarning(String message) { Log.w(App.LOGTAG, String.valueOf(message)); }
}
