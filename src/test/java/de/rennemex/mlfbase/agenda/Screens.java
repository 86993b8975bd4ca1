package de.rennemex.mlfbase.agenda;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Test support of the agenda area: opening screens as their callers do, loading module data. */
final class Screens {
    /** The three days of stubs/data/articles/agenda.json. */
    static final String[] AGENDA_DAYS = {"13.05.2025", "14.05.2025", "15.05.2025"};
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Screens() {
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

    /** Creates and resumes the screen of the intent; close() takes it down again. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Pauses the opened screens, so that they leave the bus, and destroys them. */
    static void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    static Intent nextStartedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Runs the data service on the intent a screen started, as the system would. */
    static void runService(Intent intent, Feature type, String name) {
        ServiceController<PEDataService> service = Robolectric.buildService(PEDataService.class, intent).create().startCommand(0, 1);
        awaitMain(() -> CacheUtil.getFeatureOrNull(type, name) != null);
        service.destroy();
    }

    /** Loads a module's data through the data service, as the app does at start. */
    static void loadModule(Feature type, String name) {
        Intent intent = new Intent(app(), PEDataService.class);
        intent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        intent.putExtra("MODULENAME", name);
        intent.putExtra("MODULETYPE", type.name());
        runService(intent, type, name);
    }

    /** Runs the main looper until the condition holds (work of other threads posts to it). */
    static void awaitMain(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Moves the agenda of the data copy so that its middle day is today. */
    static void agendaAroundToday(StandIn standIn) throws IOException {
        Path file = standIn.dataDir.toPath().resolve("articles/agenda.json");
        String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        SimpleDateFormat german = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
        for (int i = 0; i < AGENDA_DAYS.length; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, i - 1);
            String given = AGENDA_DAYS[i];
            json = json.replace(given, german.format(day.getTime()))
                    .replace(given.substring(6) + "-" + given.substring(3, 5) + "-" + given.substring(0, 2), iso.format(day.getTime()));
        }
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    static String day(int offsetFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offsetFromToday);
        return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(day.getTime());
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
