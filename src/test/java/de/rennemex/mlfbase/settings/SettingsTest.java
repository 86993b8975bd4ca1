/*
 * Tests of the settings screen in advanced mode. Switches write their App.preferences keys, and a
 * newly opened screen shows them again from there; the cache switch changes where loadModule
 * fetches articles. The kiosk switch is refused while a chat user is logged in. "Cache neu laden"
 * calls three refresh endpoints, and version 2 of the config and article caches moves those two to
 * the cache service. "Lokalen Speicher leeren" empties the cache table.
 */
package de.rennemex.mlfbase.settings;

import static de.rennemex.mlfbase.StandIn.awaitMain;
import static de.rennemex.mlfbase.StandIn.idle;
import static de.rennemex.mlfbase.StandIn.latestDialogMessage;
import static de.rennemex.mlfbase.StandIn.loadModule;
import static de.rennemex.mlfbase.settings.SettingsScreens.openSettings;
import static de.rennemex.mlfbase.settings.SettingsScreens.preference;
import static de.rennemex.mlfbase.settings.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.SwitchPreferenceCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.standin.Exchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen, its switches and its cache actions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = SettingsScreens.startWithConfig();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void switchesAreStoredUnderTheAppKeysAndRead() {
        SettingsActivity settings = openSettings(true).get();
        SwitchPreferenceCompat testDevice = preference(settings, "Testgerät");
        // With fresh preferences the switch starts off.
        assertFalse(testDevice.isChecked());

        testDevice.performClick();
        // idle lets the switch's change handling run and its dialog appear before the checks.
        idle();
        assertTrue(App.preferences.getBoolean(App.TestDeviceEnabledKey, false));
        assertEquals("Die Änderung gilt nach einem Neustart der App.", latestDialogMessage());

        // The cache switch makes the data service load from the Azure cache instead of the PE services.
        SwitchPreferenceCompat azureCache = preference(settings, "Cache-Dienst verwenden");
        azureCache.performClick();
        idle();
        assertTrue(App.preferences.getBoolean(App.AzureCacheEnabledKey, false));
        loadModule(Feature.Lexicon, "Lexikon");
        // After the switch, loading Lexikon asks the ArticleCache table once and the PE lexicon
        // path not at all.
        assertEquals(1, standIn.server.requests("/azure/tables/ArticleCache").size());
        assertTrue(standIn.server.requests("/pe/lexicon").isEmpty());

        // A new screen starts from the stored values.
        SettingsActivity again = openSettings(true).get();
        assertTrue(((SwitchPreferenceCompat) preference(again, "Testgerät")).isChecked());
        assertTrue(((SwitchPreferenceCompat) preference(again, "Cache-Dienst verwenden")).isChecked());
    }

    @Test
    public void kioskModeIsRefusedWhileTheChatIsLoggedIn() {
        standIn.setKey("config/02-Settings.json", "KioskModeVisible", true);
        // The kiosk switch is only looked up after KioskModeVisible is set and the config
        // reloaded.
        standIn.loadConfig();
        ChatPrefs.getInstance().edit().logIn("101").apply();
        SettingsActivity settings = openSettings(true).get();
        SwitchPreferenceCompat kiosk = preference(settings, "Kiosk-Modus");

        kiosk.performClick();
        idle();
        assertFalse(kiosk.isChecked());
        // Refused means no key is written at all, not merely a false value.
        assertFalse(App.preferences.contains(App.KioskEnabledKey));
        assertEquals("Bitte melden Sie sich vor dem Wechsel in den Kiosk-Modus ab.", latestDialogMessage());

        // After logging out, the same tap is accepted and the key is stored as true.
        ChatPrefs.getInstance().edit().logOut().apply();
        kiosk.performClick();
        idle();
        assertTrue(kiosk.isChecked());
        assertTrue(App.preferences.getBoolean(App.KioskEnabledKey, false));
        assertEquals("Der Kiosk-Modus gilt nach einem Neustart der App.", latestDialogMessage());
    }

    @Test
    public void cacheRefreshCallsReachTheAzureCache() {
        SettingsActivity settings = openSettings(true).get();
        tap(settings, preference(settings, "Cache neu laden"));

        // requests matches by path prefix, so the count of 3 covers the config, article and image
        // refresh calls.
        awaitMain(() -> standIn.server.requests("/azure/api/refresh").size() == 3);
        for (String cache : new String[]{"config", "article", "image"}) {
            Exchange call = standIn.server.requests("/azure/api/refresh" + cache + "cache").get(0);
            // Spaces are removed first, so only the JSON content is compared, not its formatting.
            assertEquals("{\"App\":\"MLFBaseDemo\"}", call.body.replace(" ", ""));
            assertEquals(200, call.status);
        }
    }

    @Test
    public void cacheRefreshUsesTheCacheServiceFromVersionTwo() {
        standIn.setKey("config/00-App.json", "CacheServiceVersionConfig", 2);
        standIn.setKey("config/00-App.json", "CacheServiceVersionArticles", 2);
        standIn.loadConfig();
        SettingsActivity settings = openSettings(true).get();
        tap(settings, preference(settings, "Cache neu laden"));

        // Config and articles at version 2 go to the cache service, while the image cache stays on
        // the Azure path: two calls and one call.
        awaitMain(() -> standIn.server.requests("/cacheservice/refresh").size() == 2
                && standIn.server.requests("/azure/api/refresh").size() == 1);
        assertEquals("/cacheservice/refreshconfigcache", standIn.server.requests("/cacheservice/refreshconfigcache").get(0).path);
        // The cache service gets the app name as the AppName parameter of the request.
        assertEquals("MLFBaseDemo", standIn.server.requests("/cacheservice/refresharticlecache").get(0).param("AppName"));
        assertEquals("/azure/api/refreshimagecache", standIn.server.requests("/azure/api/refresh").get(0).path);
    }

    @Test
    public void clearCacheEmptiesTheModuleCache() {
        loadModule(Feature.Lexicon, "Lexikon");
        SettingsActivity settings = openSettings(true).get();

        tap(settings, preference(settings, "Lokalen Speicher leeren"));
        // tap already idles, so the table is checked as soon as it returns.
        assertTrue(App.getInstance().getDaoSession().getCacheModelDao().loadAll().isEmpty());
        assertEquals("Der lokale Speicher wurde geleert.", latestDialogMessage());
    }
}
