/*
 * Checks the PIN screen that guards the advanced settings and the two ways to reach it. enter
 * types a code into the PIN field and presses OK. The right code starts SettingsActivity with the
 * advancedsettings flag and closes the PIN screen, while a wrong one shows a message and empties
 * the field. The advanced menu item asks for the PIN only on its fifth selection, and kiosk mode
 * routes the Settings feature to the PIN screen.
 */
package de.rennemex.mlfbase.settings;

import static de.rennemex.mlfbase.StandIn.app;
import static de.rennemex.mlfbase.settings.SettingsScreens.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.settings.PinActivity;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AppRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The PIN in front of the protected settings. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = SettingsScreens.startWithConfig();
    }

    @After
    public void tearDown() {
        // Reset here because the last test sets this flag directly on the app object.
        App.getInstance().kioskModeActive = false;
        standIn.stop();
    }

    private static PinActivity openPin() {
        Intent intent = new Intent(app(), PinActivity.class);
        intent.putExtra("CALLER_FEATURENAME", "Settings");
        return StandIn.open(PinActivity.class, intent);
    }

    private static void enter(PinActivity pin, String code) {
        ((EditText) pin.findViewById(R.id.pin_input)).setText(code);
        pin.findViewById(R.id.pin_ok).performClick();
    }

    @Test
    public void rightPinOpensTheAdvancedSettings() {
        PinActivity pin = openPin();
        // 1234 is the PIN these tests expect to be accepted.
        enter(pin, "1234");

        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("advancedsettings", false));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void wrongPinIsRefused() {
        PinActivity pin = openPin();
        enter(pin, "4321");

        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("Falscher PIN-Code", ((TextView) pin.findViewById(R.id.pin_message)).getText().toString());
        // The field is emptied after a wrong entry, so the next attempt starts from nothing.
        assertEquals("", ((EditText) pin.findViewById(R.id.pin_input)).getText().toString());
    }

    @Test
    public void fiveQuickTapsOnTheAdvancedItemAskForThePin() {
        SettingsActivity settings = openSettings(false).get();
        RoboMenuItem item = new RoboMenuItem(R.id.action_advancedsettings);
        for (int i = 0; i < 4; i++) {
            settings.onOptionsItemSelected(item);
        }
        // Four selections in a row start no screen; only the fifth, below, opens the PIN screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        settings.onOptionsItemSelected(item);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        // The PIN screen receives the Settings caller name, the same one openPin passes.
        assertEquals("Settings", next.getStringExtra("CALLER_FEATURENAME"));
    }

    @Test
    public void inKioskModeTheSettingsAreBehindThePin() {
        assertEquals(SettingsActivity.class, AppRouter.getActivityClassByFeatureKey(Feature.Settings).getClass());
        // With the flag set, the router gives the PIN screen for the same feature.
        App.getInstance().kioskModeActive = true;
        assertEquals(PinActivity.class, AppRouter.getActivityClassByFeatureKey(Feature.Settings).getClass());
    }
}
