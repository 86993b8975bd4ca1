package de.rennemex.mlfbase.dashboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager2.widget.ViewPager2;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from its launcher under Robolectric, as the system would: the splash screen, the
 * data service it starts (the push registration service is left out), then the dashboard it opens.
 * Used by the dashboard tests and by the README's start host (de.rennemex.standin.AppHost).
 */
public final class AppStart {
    private static final List<ActivityController<?>> activities = new ArrayList<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();
    /** Every service start the app made (the data service ones were run). */
    public static final List<Intent> startedServices = new ArrayList<>();

    private AppStart() {
    }

    /** A test rule: the stand-in server on a copy of stubs/data with the app pointed at it; afterwards all closed. */
    public static class Server extends ExternalResource {
        public StandIn standIn;

        @Override
        protected void before() {
            standIn = StandIn.start();
            pointAt(standIn.baseUrl());
        }

        @Override
        protected void after() {
            close();
            // the content group outlives the test (ContentGroup keeps its preferences)
            ContentGroup.getInstance().edit().setGroup("").apply();
            standIn.stop();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the app (start chain and analytics) at a stand-in server. */
    public static void pointAt(String baseUrl) {
        App.preferences.edit()
                .putString(App.AppStartUrlKey, baseUrl)
                .putString(GA.BaseUrlKey, baseUrl + "/collect")
                .commit();
        resetBanner();
    }

    /** Starts the launcher with the intent's extras and runs the start chain; returns the intent it opens the dashboard with. */
    public static Intent runSplash(Intent launch) {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        activities.add(splash);
        awaitMain(() -> {
            runStartedDataServices();
            return splash.get().isFinishing();
        });
        Intent dashboard = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the splash screen opened nothing", dashboard);
        return dashboard;
    }

    public static Intent runSplash() {
        return runSplash(new Intent(Intent.ACTION_MAIN));
    }

    /** The launcher start through to a resumed, laid-out dashboard. */
    public static DashboardActivity startApp() {
        return open(DashboardActivity.class, runSplash());
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        activities.add(controller);
        idle();
        return controller.get();
    }

    /** Runs the data service for every start of it so far, as the system would. */
    public static void runStartedDataServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            startedServices.add(intent);
            if (intent.getComponent() != null && PEDataService.class.getName().equals(intent.getComponent().getClassName())) {
                services.add(Robolectric.buildService(PEDataService.class, intent).create().startCommand(0, services.size() + 1));
            }
        }
    }

    /** Pauses and destroys what was opened (so it leaves the bus) and the services. */
    public static void close() {
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // already paused or stopped by the test
                }
            }
        }
        activities.clear();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        startedServices.clear();
        resetBanner();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (and started data services) until the condition holds. */
    public static void awaitMain(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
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

    /** The texts of the tiles on the pager's current page, "text1|text2" each. */
    public static List<String> tilesOfCurrentPage(Activity dashboard) {
        GridView grid = currentGrid(dashboard);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            tiles.add(text(tile, R.id.dashboard_text1) + "|" + text(tile, R.id.dashboard_text2));
        }
        return tiles;
    }

    public static ViewPager2 pager(Activity dashboard) {
        return (ViewPager2) dashboard.findViewById(R.id.fragment_dashboard_pager);
    }

    /** The grid of the page the pager shows. */
    public static GridView currentGrid(Activity dashboard) {
        ViewPager2 pager = pager(dashboard);
        ViewGroup pages = (ViewGroup) pager.getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.getLeft() == 0 && page.findViewById(R.id.fragment_dashboard_page_page) != null) {
                return (GridView) page.findViewById(R.id.fragment_dashboard_page_page);
            }
        }
        throw new AssertionError("no dashboard page shown");
    }

    /** The banner pages, "text1|text2" each. */
    public static List<String> bannerTexts(Activity dashboard) {
        ViewFlipper flipper = (ViewFlipper) dashboard.findViewById(R.id.fragment_banner_viewflipper);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            View page = flipper.getChildAt(i);
            texts.add(text(page, R.id.banner_flipper_text1) + "|" + text(page, R.id.banner_flipper_text2));
        }
        return texts;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** BannerFragment is one instance for the process; a new app (each test) needs a new one. */
    private static void resetBanner() {
        try {
            Field instance = de.rennemex.mlfbase.features.dashboard.fragments.BannerFragment.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
