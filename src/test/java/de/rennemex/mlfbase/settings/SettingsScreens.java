/*
 * Static helpers for the settings, PIN, push, analytics and ads tests; the private constructor
 * keeps the class from being instantiated. startWithConfig starts the server, loads the config and
 * sends analytics hits to the server's /collect, where tests read them back. openSettings opens
 * SettingsActivity in basic or advanced mode and idles until its preferences exist. preference and
 * tap first lay out the preference list, because a ButtonPreference only has a button, and so a
 * text to find it by, once its row is bound.
 */
package de.rennemex.mlfbase.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.settings.ButtonPreference;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.PEConfigReader;

import org.robolectric.android.controller.ActivityController;

/** Test support of the settings, PIN, push, analytics and ads tests. */
final class SettingsScreens {

    private SettingsScreens() {
    }

    /** The stand-in server with the config loaded and the analytics hits pointed at it. */
    static StandIn startWithConfig() {
        StandIn standIn = StandIn.start();
        standIn.loadConfig();
        // commit() writes synchronously, so the URL is in place before any hit is sent.
        App.preferences.edit().putString(GA.BaseUrlKey, standIn.baseUrl() + "/collect").commit();
        return standIn;
    }

    /** Tracking on, as the dashboard turns it on at start. */
    static void startTracking() {
        // Reads TrackingId from the GoogleAnalytics module of the loaded config, so loadConfig
        // must have run first.
        GA.initializeGa(PEConfigReader.getModule(Feature.GoogleAnalytics).getString("TrackingId"));
    }

    /** The settings screen as AppRouter (basic) or PinActivity (advanced) opens it. */
    static ActivityController<SettingsActivity> openSettings(boolean advanced) {
        Intent intent = new Intent(StandIn.app(), SettingsActivity.class);
        if (advanced) {
            // Basic mode carries no extra at all, not a false one.
            intent.putExtra("advancedsettings", true);
        }
        ActivityController<SettingsActivity> controller = StandIn.openController(SettingsActivity.class, intent);
        // The idle lets the fragment attach and add its preferences before callers look them up.
        StandIn.idle();
        return controller;
    }

    static PreferenceFragmentCompat fragment(SettingsActivity activity) {
        // Relies on the first fragment being the preference fragment; any other type makes this
        // cast throw.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** The preference with the title; the settings screen adds them in code, without keys. */
    @SuppressWarnings("unchecked")
    static <T extends Preference> T preference(SettingsActivity activity, String title) {
        // Without layout a ButtonPreference has no button, buttonText gives null, and the row is
        // skipped as if missing.
        layOut(activity);
        PreferenceScreen screen = fragment(activity).getPreferenceScreen();
        // Only the top level of the screen is searched; preferences nested inside another group
        // are not reached.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            CharSequence text = preference instanceof ButtonPreference ? buttonText((ButtonPreference) preference) : preference.getTitle();
            // The first matching title wins, so with two equal titles the upper row is returned.
            if (text != null && title.contentEquals(text)) {
                // The cast is unchecked; a wrong target type only fails with a ClassCastException
                // where the caller assigns the result.
                return (T) preference;
            }
        }
        // fail throws an AssertionError, so the return below is never reached.
        fail("no setting " + title);
        return null;
    }

    /** A tap on the button of a button row; the rows are laid out first, as the screen shows them. */
    static void tap(SettingsActivity activity, ButtonPreference preference) {
        layOut(activity);
        // A row that lies outside the laid-out area has no button, and this assertion fails with
        // "row not shown".
        assertNotNull("row not shown", preference.getButton());
        preference.getButton().performClick();
        StandIn.idle();
    }

    private static CharSequence buttonText(ButtonPreference preference) {
        return preference.getButton() != null ? preference.getButton().getText() : null;
    }

    /** Binds the rows of the preference list, as a drawn screen does. */
    static void layOut(SettingsActivity activity) {
        // Lays out 1080 by 1920 pixels; rows below that height may stay unbound.
        StandIn.layOut(fragment(activity).getListView(), 1080, 1920);
    }
}
