/*
 * Starts the app under Robolectric the way the launcher would and gives the dashboard tests ways
 * to read the result. runSplash opens the splash screen and keeps running every data service it
 * starts until the splash finishes, then returns the intent the splash opened the dashboard with.
 * startApp opens that intent and lets the main looper settle. The static lists keep the service
 * controllers and start intents, so runRegistration can start the push registration service later
 * and close can destroy everything. The Server rule calls pointAt before a test and close after
 * it; a test that skips close carries its lists and banner into the next one.
 */
package de.rennemex.mlfbase.dashboard;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ViewFlipper;

import androidx.viewpager2.widget.ViewPager2;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.mlfbase.service.GooglePushMobilePortalMobileService;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app from its launcher under Robolectric, as the system would: the splash screen, the
 * data service it starts (the push registration service only on runRegistration), then the
 * dashboard it opens.
 * Used by the dashboard tests and by the README's start host (de.rennemex.standin.AppHost).
 */
public final class AppStart {
    /**
     * Controllers of every service built here, kept only so close can destroy them.
     */
    private static final List<ServiceController<?>> services = new ArrayList<>();
    /** Every service start the app made (the data service ones were run). */
    public static final List<Intent> startedServices = new ArrayList<>();

    private AppStart() {
    }

    /** A test rule: the stand-in server on a copy of stubs/data with the app pointed at it; afterwards all closed. */
    public static class Server extends StandIn.Started {
        @Override
        protected void before() {
            super.before();
            // Points the app at the server that the super call set up.
            pointAt(standIn.baseUrl());
        }

        @Override
        protected void after() {
            close();
            // the content group outlives the test (ContentGroup keeps its preferences)
            ContentGroup.getInstance().edit().setGroup("").apply();
            super.after();
        }
    }

    /** Points the app (start chain and analytics) at a stand-in server. */
    public static void pointAt(String baseUrl) {
        // commit writes synchronously, so the start chain reads the new URLs as soon as the splash
        // opens; analytics go to the same server under /collect.
        App.preferences.edit()
                .putString(App.AppStartUrlKey, baseUrl)
                .putString(GA.BaseUrlKey, baseUrl + "/collect")
                .commit();
        // A new start must build a new banner, so the shared instance is dropped here as well.
        resetBanner();
    }

    /** Starts the launcher with the intent's extras and runs the start chain; returns the intent it opens the dashboard with. */
    public static Intent runSplash(Intent launch) {
        SplashScreenActivity splash = StandIn.open(SplashScreenActivity.class, launch);
        // Services are run on every poll, since the start chain can start new ones at any step;
        // the wait ends once the splash is finishing.
        StandIn.awaitMain(() -> {
            runStartedDataServices();
            return splash.isFinishing();
        });
        // getNextStartedActivity takes the intent off the queue, so later checks see only later
        // starts.
        Intent dashboard = shadowOf(StandIn.app()).getNextStartedActivity();
        assertNotNull("the splash screen opened nothing", dashboard);
        return dashboard;
    }

    public static Intent runSplash() {
        // ACTION_MAIN with no extras is the plain launcher start.
        return runSplash(new Intent(Intent.ACTION_MAIN));
    }

    /** The launcher start through to a resumed, laid-out dashboard. */
    public static DashboardActivity startApp() {
        return open(DashboardActivity.class, runSplash());
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = StandIn.open(screen, intent);
        // Lets the main looper run for 100 ms so the opened screen finishes its layout and posted
        // work.
        idle();
        return activity;
    }

    /** Runs the data service for every start of it so far, as the system would. */
    public static void runStartedDataServices() {
        Intent intent;
        // Drains the shadow's queue of started services; every intent is recorded, but only the
        // data service is built and run.
        while ((intent = shadowOf(StandIn.app()).getNextStartedService()) != null) {
            startedServices.add(intent);
            if (intent.getComponent() != null && PEDataService.class.getName().equals(intent.getComponent().getClassName())) {
                // The start id is one more than the number of services built so far, so each run
                // gets a new, rising id: 1 for the first, 2 for the second.
                services.add(Robolectric.buildService(PEDataService.class, intent).create().startCommand(0, services.size() + 1));
            }
        }
    }

    /** Runs the push registration service that the start asked for, as the system would. */
    public static void runRegistration() {
        // Works from the recorded starts, so runStartedDataServices (or runSplash) must have
        // drained the queue first; each call runs every recorded start of the registration
        // service.
        for (Intent intent : startedServices) {
            if (intent.getComponent() != null && GooglePushMobilePortalMobileService.class.getName().equals(intent.getComponent().getClassName())) {
                services.add(Robolectric.buildService(GooglePushMobilePortalMobileService.class, intent).create().startCommand(0, services.size() + 1));
            }
        }
    }

    /** Pauses and destroys what was opened (so it leaves the bus) and the services. */
    public static void close() {
        StandIn.close();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        // Both lists are cleared, so the next test's runRegistration and close see none of this
        // test's services.
        services.clear();
        startedServices.clear();
        resetBanner();
    }

    public static void idle() {
        // Advances the main looper's clock by 100 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the tiles on the pager's current page, "text1|text2" each. */
    public static List<String> tilesOfCurrentPage(Activity dashboard) {
        GridView grid = currentGrid(dashboard);
        List<String> tiles = new ArrayList<>();
        // Only the grid's current child views are read, so only tiles it has laid out appear.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            tiles.add(StandIn.text(tile, R.id.dashboard_text1) + "|" + StandIn.text(tile, R.id.dashboard_text2));
        }
        return tiles;
    }

    public static ViewPager2 pager(Activity dashboard) {
        return (ViewPager2) dashboard.findViewById(R.id.fragment_dashboard_pager);
    }

    /** The grid of the page the pager shows. */
    public static GridView currentGrid(Activity dashboard) {
        ViewPager2 pager = pager(dashboard);
        // The pager's first child holds its pages. The page shown is the one at left 0 that
        // contains the dashboard grid, since neighbouring pages sit at other offsets.
        ViewGroup pages = (ViewGroup) pager.getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.getLeft() == 0 && page.findViewById(R.id.fragment_dashboard_page_page) != null) {
                return (GridView) page.findViewById(R.id.fragment_dashboard_page_page);
            }
        }
        // No match means the pager has not laid out a page yet.
        throw new AssertionError("no dashboard page shown");
    }

    /** The banner pages, "text1|text2" each. */
    public static List<String> bannerTexts(Activity dashboard) {
        ViewFlipper flipper = (ViewFlipper) dashboard.findViewById(R.id.fragment_banner_viewflipper);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            View page = flipper.getChildAt(i);
            texts.add(StandIn.text(page, R.id.banner_flipper_text1) + "|" + StandIn.text(page, R.id.banner_flipper_text2));
        }
        return texts;
    }

    /** BannerFragment is one instance for the process; a new app (each test) needs a new one. */
    private static void resetBanner() {
        try {
            // Sets the static field to null by reflection; a missing or inaccessible field becomes
            // an IllegalStateException and fails the test.
            Field instance = de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
