/*
 * Per-test fixture for Robolectric tests: start copies the data folder into a temporary directory,
 * serves it through StandInServer, resets app statics and points the app start URL at the server.
 * Tests then edit the copy with setKey, pull config and module data with loadConfig or loadModule
 * as the app does, and open screens with openController, which records each controller. stop ends
 * it once: it takes the recorded screens down, clears Firebase statics, stops the server and
 * deletes the copy. awaitMain is the shared wait loop that lets background work reach the main
 * looper.
 */
package de.rennemex.mlfbase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.service.tasks.AppStartTask;
import de.rennemex.mlfbase.service.tasks.ConfigServiceTask;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.standin.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Test support: the stand-in server on a fresh copy of stubs/data (so a test may change the
 * files), with the app pointed at it. Start it once the app exists (in the test, in @Before or
 * with the rule Started or WithConfig). The static helpers open screens as their callers do and
 * run the data service and the main looper.
 */
public class StandIn {
    /**
     * Static, so screens opened through the static helpers are tracked whichever instance is
     * running; close empties it, and it carries over into the next test if neither stop nor close
     * runs.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    public final StandInServer server;
    /**
     * The temporary copy the server serves; tests write into it before the app requests the data,
     * and stop deletes it.
     */
    public final File dataDir;
    /**
     * Guards stop, so the rule's after and an explicit stop in a test can both run.
     */
    private boolean stopped;

    /** A test rule: the stand-in server started; afterwards stopped, with the opened screens. */
    public static class Started extends ExternalResource {
        public StandIn standIn;

        @Override
        protected void before() {
            // Runs before each test, when Robolectric has already created the application that
            // start needs for preferences and the package manager.
            standIn = start();
        }

        @Override
        protected void after() {
            // ExternalResource runs after even when the test fails, so neither server nor temp
            // folder carries over into the next test.
            standIn.stop();
        }
    }

    /** The rule with the config loaded at the start. */
    public static class WithConfig extends Started {
        @Override
        protected void before() {
            super.before();
            // Only after start, so appstart and config requests reach the new server with its
            // fresh data copy.
            standIn.loadConfig();
        }
    }

    private StandIn(File dataDir) {
        this.dataDir = dataDir;
        // The server starts on the copy first; start then resets statics and stores its URL.
        this.server = StandInServer.start(dataDir);
    }

    public static StandIn start() {
        try {
            // A new temp folder on every call, so a test's file edits never reach another test.
            Path copy = Files.createTempDirectory("standin-data");
            Path source = new File("stubs/data").toPath();
            // Files.walk lists each directory before its contents, so directories exist before
            // files are copied into them; try-with-resources closes the walk.
            try (Stream<Path> files = Files.walk(source)) {
                // The walk begins with the source folder itself, whose relative path is empty, so
                // the first step resolves to the existing copy root, which createDirectories
                // accepts.
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = copy.resolve(source.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(file, target);
                    }
                }
            }
            StandIn standIn = new StandIn(copy.toFile());
            // Statics of the app outlive a Robolectric test; activities a test left resumed stay on
            // the bus, so each test starts with a new one, as a new process would.
            PEConfigReader.instance = null;
            // Cleared alongside the config reader so no client built from an earlier test's config
            // remains.
            App.AzureCacheMobileServiceClient = null;
            // BUS is a private static without a setter, so reflection swaps it; ThreadEnforcer.ANY
            // accepts posts from service threads as well as the main thread.
            Field bus = BusProvider.class.getDeclaredField("BUS");
            bus.setAccessible(true);
            bus.set(null, new Bus(ThreadEnforcer.ANY));
            // commit writes synchronously, so the app start that follows already reads the new
            // URL.
            App.preferences.edit().putString(App.AppStartUrlKey, standIn.baseUrl()).commit();
            startFirebase();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            // Covers a renamed or inaccessible BUS field.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts FirebaseApp through the manifest's FirebaseInitProvider, as the system does when the
     * app's process starts; Robolectric starts no providers. (The FileProvider is left to start
     * when it is used: it keeps the first test's folders in a static cache.)
     */
    public static void startFirebase() {
        try {
            // Reads the manifest's providers so FirebaseInitProvider is created with its declared
            // ProviderInfo, as the system passes it.
            for (ProviderInfo provider : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                if (FirebaseInitProvider.class.getName().equals(provider.name)) {
                    Robolectric.buildContentProvider(FirebaseInitProvider.class).create(provider);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    /** Sets a key of a JSON object file of the data copy, e.g. ("config/00-App.json", "CacheServiceVersionConfig", 2). */
    public void setKey(String dataFile, String key, Object value) {
        try {
            Path file = new File(dataDir, dataFile).toPath();
            // Reads the whole file as UTF-8 and needs a top-level object; getAsJsonObject throws
            // IllegalStateException for an array.
            JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            // Gson maps the value to JSON, so a Boolean stays true or false, a String is quoted
            // and an int is a number; add replaces an existing key.
            json.add(key, new Gson().toJsonTree(value));
            // Written back without indentation; existing keys keep their order and a new key is
            // appended.
            Files.write(file, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The config part of the start chain as the app runs it: appstart, then the config service
     * when the appstart changed, then the reader; and the Azure client, as the app makes it at
     * start from a cached config.
     */
    public void loadConfig() {
        // null means no appstart could be read, an empty string an unchanged appstart, anything
        // else the config service URL to fetch.
        String configServiceUrl = new AppStartTask().execute(true);
        if (configServiceUrl == null) {
            throw new IllegalStateException("No appstart from " + baseUrl());
        }
        if (!configServiceUrl.isEmpty()) {
            new ConfigServiceTask(configServiceUrl).execute();
        }
        // Built only after the tasks ran, so it reads the config they stored; start already
        // cleared an earlier test's instance.
        PEConfigReader.getInstance(true);
        App.initAzureClient();
    }

    /** Takes the opened screens down (close()), then the server and the data copy. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        // Screens go down before the server stops, so anything they do on pause or destroy still
        // finds it running.
        close();
        // FirebaseApp and FirebaseInstanceId keep their state in statics, which outlive a
        // Robolectric test; cleared so that the next app start initializes them anew.
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
        server.stop();
        try (Stream<Path> files = Files.walk(dataDir.toPath())) {
            // Reverse order puts children before their parents, so each directory is empty when
            // File.delete reaches it; failed deletes are ignored.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A dashboard tile tap: AccessControlHelper from an activity; returns the intent it started. */
    public static Intent openTile(String featureName) {
        // A bare Activity, created and resumed, is the launching context in place of the
        // dashboard.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new AccessControlHelper().startActivityWithCheckedAccess(host, featureName);
        // Fails when a dialog, such as a password or disclaimer prompt, came up instead of a
        // screen start.
        return nextStartedActivity();
    }

    public static Intent nextStartedActivity() {
        // getNextStartedActivity removes the intent from the queue, so each call returns the
        // following start.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Creates and resumes the screen of the intent; close() takes it down again. */
    public static <T extends Activity> ActivityController<T> openController(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible, as a screen shown by the
        // system.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return openController(screen, intent).get();
    }

    /** Pauses the opened screens, so that they leave the bus, and destroys them (unless the test did). */
    public static void close() {
        for (ActivityController<?> controller : opened) {
            // Screens the test destroyed itself are skipped; the others go through pause, stop and
            // destroy in lifecycle order.
            if (!controller.get().isDestroyed()) {
                try {
                    // The controller throws when a step repeats a state the test already reached;
                    // the rest of the chain is then skipped for that screen.
                    controller.pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // already paused or stopped by the test
                }
            }
        }
        opened.clear();
    }

    /** Runs the data service on the intent, as the system would, until the condition holds. */
    public static void runService(Intent intent, BooleanSupplier done) {
        // create and then startCommand with flags 0 and startId 1 is what the system does for
        // startService; the service's results then post to the main looper, which awaitMain
        // drives.
        ServiceController<PEDataService> service = Robolectric.buildService(PEDataService.class, intent).create().startCommand(0, 1);
        awaitMain(done);
        // Reached only when the condition held; on timeout fail throws first and the service is
        // left created.
        service.destroy();
    }

    /** Runs the data service on the intent until the module's data is cached. */
    public static void runService(Intent intent, Feature type, String name) {
        // Done once the cache holds the module, e.g. loadModule(Feature.Lexicon, "Lexikon") waits
        // until CacheUtil.getFeatureOrNull returns a list.
        runService(intent, () -> CacheUtil.getFeatureOrNull(type, name) != null);
    }

    /** Loads a module's data from the stand-in server through the data service, as the app does at start. */
    public static void loadModule(Feature type, String name) {
        Intent intent = new Intent(app(), PEDataService.class);
        // The action and the MODULENAME and MODULETYPE extras form the request; the type travels
        // as its enum name.
        intent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        intent.putExtra("MODULENAME", name);
        intent.putExtra("MODULETYPE", type.name());
        runService(intent, type, name);
    }

    public static void idle() {
        // Runs only tasks already due on the main looper, without moving its clock; awaitMain is
        // needed when work arrives later or needs time to pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (work of other threads posts to it). The
     * clock moves on too: layout passes and Picasso's dispatcher hand results on after a delay on it.
     */
    public static void awaitMain(BooleanSupplier condition) {
        // A wall-clock deadline of 20 seconds, since background threads run in real time while the
        // looper clock is advanced separately.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Looper time moves 50 ms per round whatever the real time, so delayed posts come due
            // within a few rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real pause gives background threads time to post before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored; later sleeps then return at once, so the loop
                // polls without pausing until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Reached only when the condition stayed false for 20 seconds; fail throws AssertionError.
        fail("timed out");
    }

    /** The options menu as the action bar gets it from the activity and its fragments: created, then prepared. */
    public static Menu menu(Activity activity) {
        // RoboMenu is an in-memory Menu, so items can be looked up without an action bar being
        // drawn.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Prepare follows create as in the framework, so items the activity or its fragments hide
        // or retitle there show that state.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The rows the list shows, as its adapter builds them. */
    public static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row for every position; the rows
            // are not attached to the list.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** Measures and lays out the view at the size, as a drawn screen does. */
    public static void layOut(View view, int width, int height) {
        // EXACTLY specs force the given pixel size, as a parent with fixed bounds would.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Placed at the origin; views that read their own size, such as LexiconTableSidebar, can
        // then be drawn or touched.
        view.layout(0, 0, width, height);
    }

    public static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        // Only the dialog shown last is read; one shown earlier behind it is not checked.
        return shadowOf(dialog).getMessage().toString();
    }

    public static String text(View parent, int id) {
        // Throws ClassCastException when the view is no TextView and NullPointerException when the
        // id is not found.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
