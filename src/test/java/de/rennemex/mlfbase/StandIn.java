package de.rennemex.mlfbase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.service.tasks.AppStartTask;
import de.rennemex.mlfbase.service.tasks.ConfigServiceTask;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Test support: the stand-in server on a fresh copy of stubs/data (so a test may change the
 * files), with the app pointed at it. Start it once the app exists (in the test or in @Before).
 */
public class StandIn {
    public final StandInServer server;
    public final File dataDir;
    private boolean stopped;

    private StandIn(File dataDir) {
        this.dataDir = dataDir;
        this.server = StandInServer.start(dataDir);
    }

    public static StandIn start() {
        try {
            Path copy = Files.createTempDirectory("standin-data");
            Path source = new File("stubs/data").toPath();
            try (Stream<Path> files = Files.walk(source)) {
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
            App.AzureCacheMobileServiceClient = null;
            Field bus = BusProvider.class.getDeclaredField("BUS");
            bus.setAccessible(true);
            bus.set(null, new Bus(ThreadEnforcer.ANY));
            App.preferences.edit().putString(App.AppStartUrlKey, standIn.baseUrl()).commit();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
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
            JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            json.add(key, new Gson().toJsonTree(value));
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
        String configServiceUrl = new AppStartTask().execute(true);
        if (configServiceUrl == null) {
            throw new IllegalStateException("No appstart from " + baseUrl());
        }
        if (!configServiceUrl.isEmpty()) {
            new ConfigServiceTask(configServiceUrl).execute();
        }
        PEConfigReader.getInstance(true);
        App.initAzureClient();
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        server.stop();
        try (Stream<Path> files = Files.walk(dataDir.toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
