/*
 * Checks the config chain at start. AppStartTask queries /AppStart.ashx, ConfigServiceTask fetches
 * the modules, and PEConfigReader serves them. standIn.loadConfig runs that chain against a fresh
 * server in each test. Later tests run AppStartTask again against a changed or broken server to
 * see when the cached CACHE_APPSTART and CACHE_CONFIG stay unchanged. execute returns the config
 * service URL when the config must be loaded and an empty string when nothing changed. It returns
 * null when neither the server nor the cache gives an answer.
 */
package de.rennemex.mlfbase.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.tasks.AppStartTask;
import de.rennemex.mlfbase.service.tasks.ConfigServiceTask;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.standin.Exchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The config at start, AppStartTask → ConfigServiceTask → PEConfigReader. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAtStartTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void startChainServesTheModulesOfTheConfigService() {
        standIn.loadConfig();

        ConfigModule lexicon = PEConfigReader.getModule(Feature.Lexicon);
        assertEquals("Lexikon", lexicon.getName());
        // PeApiUrl comes back pointing at the server's own base URL.
        assertEquals(standIn.baseUrl() + "/pe", lexicon.getString("PeApiUrl"));
        assertEquals(Feature.Lexicon, PEConfigReader.getFeature("Lexikon"));
        assertEquals("Abbrechen", new AppConfig().getCancelButtonText());
        // Lexicon counts as a first-level module with a dashboard icon, which is what the
        // dashboard builds its tiles from.
        assertTrue(PEConfigReader.firstLevelModulesWithDashboardIcons.contains("Lexikon"));

        // The first AppStart request carries the app's APIKey and the OS name.
        Exchange appStart = standIn.server.requests("/AppStart.ashx").get(0);
        assertEquals(App.getInstance().APIKey, appStart.param("AppName"));
        assertEquals("Android", appStart.param("Os"));
        assertEquals(App.getInstance().APIKey, standIn.server.requests("/ConfigService.ashx").get(0).param("AppName"));
    }

    @Test
    public void secondStartKeepsTheCachedConfigUntilModifiedChanges() throws Exception {
        standIn.loadConfig();
        String appStart = FilePersister.getInstance().readString("CACHE_APPSTART");

        // With an unchanged Modified value the result is empty, and the cached answer is not
        // rewritten.
        assertEquals("", new AppStartTask().execute(true));
        assertEquals(appStart, FilePersister.getInstance().readString("CACHE_APPSTART"));

        standIn.setKey("config/10-Lexicon.json", "Title", "Warenkunde");
        // Changing a module changes Modified, so the task returns the config service URL and
        // stores the new answer. Its Modified value does not occur in the old text.
        assertEquals(standIn.baseUrl() + "/ConfigService.ashx", new AppStartTask().execute(true));
        String modified = JsonParser.parseString(FilePersister.getInstance().readString("CACHE_APPSTART"))
                .getAsJsonObject().getAsJsonObject("result").get("Modified").getAsString();
        assertFalse(appStart.contains(modified));
    }

    @Test
    public void appStartWithoutAnswerFallsBackToTheCachedAppStart() {
        standIn.loadConfig();
        // With a different AppName on the server, the app's AppStart requests get no answer.
        standIn.setKey("app.json", "AppName", "AndereApp");

        assertEquals(standIn.baseUrl() + "/ConfigService.ashx", new AppStartTask().execute(true));
        // 404 once with the primary URL, once with the secondary one.
        assertEquals(3, standIn.server.requests("/AppStart.ashx").size());

        // Removing the cached answer leaves nothing to fall back on, so the task returns null.
        new File(App.getInstance().getFilesDir(), "CACHE_APPSTART").delete();
        assertNull(new AppStartTask().execute(true));
    }

    @Test
    public void serverErrorsKeepTheCachedAppStartAndConfig() throws Exception {
        standIn.loadConfig();
        String config = FilePersister.getInstance().readString("CACHE_CONFIG");
        // A config file the server cannot read: appstart and config service answer 500, without a body.
        Files.write(new File(standIn.dataDir, "config/99-Kaputt.json").toPath(), "{".getBytes(StandardCharsets.UTF_8));

        // Despite the 500, the task still returns the config service URL taken from the cached
        // appstart.
        assertEquals(standIn.baseUrl() + "/ConfigService.ashx", new AppStartTask().execute(true));
        // Index 1 is this task's request, after the one loadConfig made at index 0.
        assertEquals(500, standIn.server.requests("/AppStart.ashx").get(1).status);
        // ConfigServiceTask reports false, and the cached config text stays exactly as before.
        assertFalse(new ConfigServiceTask(standIn.baseUrl() + "/ConfigService.ashx").execute());
        assertEquals(config, FilePersister.getInstance().readString("CACHE_CONFIG"));
    }
}
