/*
 * Follows the launcher path. AppStart.runSplash runs the splash screen until it hands over to the
 * dashboard, and the intent it returns is then opened as the next activity. The first test checks
 * that the module data, such as four Lexicon entries, is cached before that hand-off. The second
 * removes the network, so the splash screen stays open with its no-connection text and starts
 * nothing.
 */
package de.rennemex.mlfbase.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The app starts from its launcher to the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void theLauncherLoadsConfigAndDataAndOpensTheDashboardWithItsTiles() {
        Intent intent = AppStart.runSplash();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        // StartTime must be positive, since the default of 0 is read when the extra is missing.
        assertTrue(intent.getLongExtra("StartTime", 0) > 0);
        // all module data was loaded before the dashboard opened
        assertEquals(4, CacheUtil.getFeatureOrNull(Feature.Lexicon, "Lexikon").size());

        DashboardActivity dashboard = AppStart.open(DashboardActivity.class, intent);
        // The title comes from the config and matches the toolbar title checked in DashboardTest.
        assertEquals("Willkommen", dashboard.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Mehr|", "Lexikon|", "Programm|", "Veranstaltungen|", "Impressum|", "Angebote|"),
                AppStart.tilesOfCurrentPage(dashboard));
    }

    @Test
    public void withoutNetworkAndCachedConfigTheSplashScreenSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) StandIn.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Requests also go to a base URL other than the rule's server, so no config can be fetched
        // either.
        AppStart.pointAt("http://127.0.0.1:9");

        SplashScreenActivity splash = AppStart.open(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        // Polls on the main thread until the text is shown, because the text only appears after
        // the start work has run.
        StandIn.awaitMain(() -> splash.findViewById(R.id.splash_text).getVisibility() == View.VISIBLE);
        assertEquals(StandIn.app().getString(R.string.splash_no_connection), StandIn.text(splash.getWindow().getDecorView(), R.id.splash_text));
        assertFalse(splash.isFinishing());
        // Even after the started data services run, no activity may start: without config the
        // dashboard never opens.
        AppStart.runStartedDataServices();
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());
    }
}
