/*
 * Checks kiosk mode through App.kioskModeActive. With the flag set, screens are opened with
 * FLAG_FULLSCREEN, except SettingsActivity, and AccessControlHelper sends a settings request to
 * PinActivity. setUp loads the config from the rule's server before any screen opens. tearDown
 * clears the flag so it does not carry over into other tests that use App.getInstance().
 */
package de.rennemex.mlfbase.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.features.settings.PinActivity;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.features.submenu.SubMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Kiosk mode. */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Before
    public void setUp() {
        server.standIn.loadConfig();
    }

    @After
    public void tearDown() {
        App.getInstance().kioskModeActive = false;
    }

    @Test
    public void screensRunFullscreenButTheNormalScreenActivitiesAndSettingsAreBehindThePin() {
        Intent subMenu = new Intent(StandIn.app(), SubMenuActivity.class).putExtra("CALLER_FEATURENAME", "Mehr");
        // Without kiosk mode the same submenu screen has no fullscreen flag, which sets the
        // baseline for the next assertion.
        assertEquals(0, fullscreen(AppStart.open(SubMenuActivity.class, subMenu)));

        App.getInstance().kioskModeActive = true;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, fullscreen(AppStart.open(SubMenuActivity.class, subMenu)));
        Intent settings = new Intent(StandIn.app(), SettingsActivity.class).putExtra("CALLER_FEATURENAME", "Settings");
        assertEquals(0, fullscreen(AppStart.open(SettingsActivity.class, settings)));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The call reports true, yet the activity it starts is PinActivity rather than
        // SettingsActivity.
        assertTrue(new AccessControlHelper().startActivityWithCheckedAccess(host, "Settings"));
        assertEquals(PinActivity.class.getName(), shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static int fullscreen(Activity activity) {
        // Masks the window flags down to FLAG_FULLSCREEN, so the result is either 0 or exactly
        // that flag.
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
