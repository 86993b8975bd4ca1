package de.rennemex.mlfbase.lists;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support of the list screens: opening them as their callers do, running the data service they start. */
final class Lists {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Lists() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A dashboard tile tap: AccessControlHelper from an activity; returns the intent it started. */
    static Intent openTile(String featureName) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new AccessControlHelper().startActivityWithCheckedAccess(host, featureName);
        return nextStartedActivity();
    }

    static Intent nextStartedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Creates and resumes the screen of the intent; close() pauses and destroys it again. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Pauses the opened screens (they leave the bus) and destroys them. */
    static void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The next data service request that was started (other started services are skipped), or null. */
    static Intent nextDataServiceRequest() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && !PEDataService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Runs the data service request a screen started, as the system would, until the condition holds. */
    static void runStartedService(BooleanSupplier done) {
        Intent intent = nextDataServiceRequest();
        assertNotNull("no data service started", intent);
        runService(intent, done);
    }

    static void runService(Intent intent, BooleanSupplier done) {
        ServiceController<PEDataService> service = Robolectric.buildService(PEDataService.class, intent).create().startCommand(0, 1);
        awaitMain(done);
        service.destroy();
    }

    /** Loads a module's data through the data service, as the app does at start. */
    static void loadModule(Feature type, String name) {
        Intent intent = new Intent(app(), PEDataService.class);
        intent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        intent.putExtra("MODULENAME", name);
        intent.putExtra("MODULETYPE", type.name());
        runService(intent, () -> CacheUtil.getFeatureOrNull(type, name) != null);
    }

    /**
     * Runs the main looper until the condition holds (work of other threads posts to it). The
     * clock moves on too: Picasso's dispatcher hands results on after a delay on that clock.
     */
    static void awaitMain(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.list);
    }

    /** The rows the list shows, as its adapter builds them. */
    static List<View> rows(Activity screen) {
        ListView list = list(screen);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    static List<String> mainTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(screen)) {
            texts.add(text(row, R.id.mainText));
        }
        return texts;
    }

    /** The text of the row's section header, or null when the header is hidden. */
    static String section(View row) {
        View header = row.findViewById(R.id.section);
        return header.getVisibility() == View.VISIBLE ? ((TextView) ((android.view.ViewGroup) header).getChildAt(0)).getText().toString() : null;
    }

    /** The options menu as the action bar gets it: created, then prepared. */
    static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
