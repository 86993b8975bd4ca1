/*
 * Exercises AzureConfigServiceTask against a StandIn server that is started and stopped around
 * each test. Each test loads the config, changes the server's files with setKey, and runs the task
 * through runTask. runTask registers an Otto subscriber, executes the task and waits up to 10
 * seconds for either the complete event or the failed event. CacheServiceVersionConfig 2 sends the
 * task to /cacheservice/config, and otherwise /azure/tables/ConfigCache is requested. The hash
 * stored in App.preferences decides what the next request sends.
 */
package de.rennemex.mlfbase.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ConfigLoadAzureFailedEvent;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteAzureEvent;
import de.rennemex.mlfbase.service.tasks.AzureConfigServiceTask;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.standin.Exchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** AzureConfigServiceTask loads the config through the cache service V2 or the ConfigCache table. */
@RunWith(RobolectricTestRunner.class)
public class AzureConfigServiceTaskTest {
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
    public void loadsTheConfigThroughTheCacheServiceV2AndKeepsItOn304() throws Exception {
        // The version is set before loadConfig, so the config the app loads already selects the
        // cache-service route.
        standIn.setKey("config/00-App.json", "CacheServiceVersionConfig", 2);
        standIn.loadConfig();
        // The title is changed after loading, so it only shows if the task fetches the config
        // again.
        standIn.setKey("config/10-Lexicon.json", "Title", "Warenkunde");

        assertTrue(runTask() instanceof ConfigLoadedCompleteAzureEvent);
        assertEquals("Warenkunde", PEConfigReader.getModule(Feature.Lexicon).getString("Title"));
        // The hash of the received config is stored for the next request.
        String hash = App.preferences.getString(App.AzureConfigCacheCurrentHash, null);
        assertNotNull(hash);

        assertTrue(runTask() instanceof ConfigLoadedCompleteAzureEvent);
        List<Exchange> requests = standIn.server.requests("/cacheservice/config");
        // The first request sends NotSet because no hash was stored yet, and the second sends the
        // stored hash, to which the server answers 304.
        assertEquals("NotSet", requests.get(0).param("Hash"));
        assertEquals(hash, requests.get(1).param("Hash"));
        assertEquals("cache-demo-key", requests.get(1).header("AppKey"));
        // The answer "304" leaves the cached config as it was.
        PEConfigReader.getInstance(true);
        assertEquals("Warenkunde", PEConfigReader.getModule(Feature.Lexicon).getString("Title"));
    }

    @Test
    public void loadsTheConfigThroughTheConfigCacheTable() throws Exception {
        standIn.loadConfig();
        standIn.setKey("config/10-Lexicon.json", "Title", "Warenkunde");

        assertTrue(runTask() instanceof ConfigLoadedCompleteAzureEvent);
        assertEquals("Warenkunde", PEConfigReader.getModule(Feature.Lexicon).getString("Title"));
        assertNotNull(App.preferences.getString(App.AzureConfigCacheCurrentHash, null));

        Exchange request = standIn.server.requests("/azure/tables/ConfigCache").get(0);
        // The ConfigCache route names the app by its APIKey and sends NotSet as the first hash.
        assertEquals(App.getInstance().APIKey, request.param("AppName"));
        assertEquals("NotSet", request.param("Hash"));
        assertEquals("azure-demo-key", request.header("X-ZUMO-APPLICATION"));
    }

    @Test
    public void refusedRequestPostsTheFailedEventAndKeepsTheConfig() throws Exception {
        standIn.setKey("config/00-App.json", "CacheServiceVersionConfig", 2);
        standIn.loadConfig();
        // The server now expects a key the app has not loaded, so it refuses the request.
        standIn.setKey("config/00-App.json", "CacheServiceV2Key", "neuer-schluessel");

        assertTrue(runTask() instanceof ConfigLoadAzureFailedEvent);
        assertEquals("Lexikon", PEConfigReader.getModule(Feature.Lexicon).getString("Title"));
        // After a refusal no hash is stored, so a later request would still send NotSet.
        assertEquals(null, App.preferences.getString(App.AzureConfigCacheCurrentHash, null));
    }

    /** Runs the task and waits for the event it posts from the HTTP client's thread. */
    private Object runTask() throws InterruptedException {
        // The waiter is registered before execute so that an event posted right away is not
        // missed.
        Waiter waiter = new Waiter();
        BusProvider.getInstance().register(waiter);
        try {
            new AzureConfigServiceTask().execute();
            // Fails with "no event" after 10 seconds instead of hanging when neither event
            // arrives.
            assertTrue("no event", waiter.latch.await(10, TimeUnit.SECONDS));
            return waiter.event;
        } finally {
            // Unregistered in finally, so a failed wait does not leave the subscriber on the
            // shared bus for later tests.
            BusProvider.getInstance().unregister(waiter);
        }
    }

    /**
     * Otto subscriber for both outcomes: whichever event comes first is stored and opens the
     * latch. event is volatile because it is written on the HTTP client's thread and read on the
     * test thread.
     */
    public static class Waiter {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile Object event;

        @Subscribe
        public void completed(ConfigLoadedCompleteAzureEvent e) {
            event = e;
            latch.countDown();
        }

        @Subscribe
        public void failed(ConfigLoadAzureFailedEvent e) {
            event = e;
            latch.countDown();
        }
    }
}
