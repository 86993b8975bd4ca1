package de.rennemex.mlfbase.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.settings.ButtonPreference;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.PEConfigReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support of the settings, PIN, push, analytics and ads tests. */
final class SettingsScreens {

    private SettingsScreens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in server with the config loaded and the analytics hits pointed at it. */
    static StandIn startWithConfig() {
        StandIn standIn = StandIn.start();
        standIn.loadConfig();
        App.preferences.edit().putString(GA.BaseUrlKey, standIn.baseUrl() + "/collect").commit();
        return standIn;
    }

    /** Tracking on, as the dashboard turns it on at start. */
    static void startTracking() {
        GA.initializeGa(PEConfigReader.getModule(Feature.GoogleAnalytics).getString("TrackingId"));
    }

    /** The settings screen as AppRouter (basic) or PinActivity (advanced) opens it. */
    static ActivityController<SettingsActivity> openSettings(boolean advanced) {
        Intent intent = new Intent(app(), SettingsActivity.class);
        if (advanced) {
            intent.putExtra("advancedsettings", true);
        }
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return controller;
    }

    static PreferenceFragmentCompat fragment(SettingsActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** The preference with the title; the settings screen adds them in code, without keys. */
    @SuppressWarnings("unchecked")
    static <T extends Preference> T preference(SettingsActivity activity, String title) {
        layOut(activity);
        PreferenceScreen screen = fragment(activity).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            CharSequence text = preference instanceof ButtonPreference ? buttonText((ButtonPreference) preference) : preference.getTitle();
            if (text != null && title.contentEquals(text)) {
                return (T) preference;
            }
        }
        fail("no setting " + title);
        return null;
    }

    /** A tap on the button of a button row; the rows are laid out first, as the screen shows them. */
    static void tap(SettingsActivity activity, ButtonPreference preference) {
        layOut(activity);
        assertNotNull("row not shown", preference.getButton());
        preference.getButton().performClick();
        idle();
    }

    private static CharSequence buttonText(ButtonPreference preference) {
        return preference.getButton() != null ? preference.getButton().getText() : null;
    }

    /** Binds the rows of the preference list, as a drawn screen does. */
    static void layOut(SettingsActivity activity) {
        RecyclerView list = fragment(activity).getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Loads a module's data from the stand-in server through the data service, as the app does. */
    static void loadModule(Feature type, String name) {
        Intent intent = new Intent(app(), PEDataService.class);
        intent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        intent.putExtra("MODULENAME", name);
        intent.putExtra("MODULETYPE", type.name());
        ServiceController<PEDataService> service = Robolectric.buildService(PEDataService.class, intent).create().startCommand(0, 1);
        awaitMain(() -> CacheUtil.getFeatureOrNull(type, name) != null);
        service.destroy();
    }

    /**
     * Runs the main looper until the condition holds (work of other threads posts to it). The
     * clock moves on with it, so that delayed work (image loading) gets its turn.
     */
    static void awaitMain(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
