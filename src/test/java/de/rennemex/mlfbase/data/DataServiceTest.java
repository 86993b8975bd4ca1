/*
 * Drives PEDataService under Robolectric against the StandIn server and checks three things: what
 * the service writes to the cache and image tables, which events it posts on the Otto bus, and
 * which requests reach the server. setUp starts a fresh StandIn for each test and tearDown stops
 * it. run builds the service from an intent, registers an Events collector and pumps the main
 * looper until a predicate on the collected events holds, then destroys the service and
 * unregisters. assertAllDataLoadedThrough clears the cache table, runs ACTION_GET_ALL_DATA and
 * compares rows, events and request counts with the server's module data. Preferences and config
 * keys set partway through a test change the request path of every later run in it.
 */
package de.rennemex.mlfbase.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.ImageModelDao;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.standin.DataFolder;
import de.rennemex.standin.Exchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** PEDataService fills the cache table and checks the images. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to place image expiry times a day before
     * or after now.
     */
    private static final long DAY = 86400000L;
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
    public void allDataFillsTheCacheFromThePeServicesTheArticleCacheTableAndTheCacheServiceV2() {
        standIn.loadConfig();
        // The three runs go through successive paths: the PE services by default, then the
        // ArticleCache table once the Azure cache flag is on, then cacheservice/articles once the
        // config asks for version 2. Each run empties the cache table first, so every row is
        // refilled over the new path.
        assertAllDataLoadedThrough("/pe/");
        App.preferences.edit().putBoolean(App.AzureCacheEnabledKey, true).commit();
        assertAllDataLoadedThrough("/azure/tables/ArticleCache");
        standIn.setKey("config/00-App.json", "CacheServiceVersionArticles", 2);
        // The changed key only takes effect once loadConfig reads the config again.
        standIn.loadConfig();
        assertAllDataLoadedThrough("/cacheservice/articles");
    }

    @Test
    public void oneModuleLoadsJustThatModule() {
        standIn.loadConfig();
        // The name of a row with another feature type matches no row: a null event, no request.
        assertNull(run(module("Lexikon", "Contacts", false), e -> e.models.size() > 0).only());
        // The mismatched pair left no row behind either.
        assertNull(CacheUtil.findCacheModel("Lexikon", "Contacts"));
        assertTrue(standIn.server.requests("/pe/").isEmpty());

        // With the matching type, exactly one event arrives, and the row's articles equal what the
        // lexicon service serves; only one /pe/ request is made, to /pe/lexicon.
        assertEquals("Lexikon", run(module("Lexikon", "Lexicon", false), e -> e.models.size() > 0).only().getFeatureName());
        assertEquals(articles("lexicon"), CacheUtil.getFeatureOrNull(Feature.Lexicon, "Lexikon"));
        List<Exchange> requests = standIn.server.requests("/pe/");
        assertEquals(1, requests.size());
        assertEquals("/pe/lexicon", requests.get(0).path);
        // The other modules have a row but no value, so a single-module run loads nothing else.
        assertNull(CacheUtil.findCacheModel("Veranstaltungen", "Events").getValue());

        // The cache service V2 answers "304" to the current hash; the articles stay.
        App.preferences.edit().putBoolean(App.AzureCacheEnabledKey, true).commit();
        standIn.setKey("config/00-App.json", "CacheServiceVersionArticles", 2);
        standIn.loadConfig();
        // With alwaysUpdate true a request is made even though the row already has data; the first
        // run stores the hash that the second run sends.
        run(module("Lexikon", "Lexicon", true), e -> e.models.size() > 0).only();
        String hash = CacheUtil.findCacheModel("Lexikon", "Lexicon").getHash();
        run(module("Lexikon", "Lexicon", true), e -> e.models.size() > 0).only();
        // The second request, at index 1, carries that stored hash as its Hash parameter, and the
        // articles still equal the lexicon data afterwards.
        assertEquals(hash, standIn.server.requests("/cacheservice/articles").get(1).param("Hash"));
        assertEquals(articles("lexicon"), CacheUtil.getFeatureOrNull(Feature.Lexicon, "Lexikon"));
    }

    @Test
    public void imageCheckReloadsChangedImagesAndDropsExpiredOnes() throws Exception {
        App.preferences.edit().putBoolean(App.AzureCacheEnabledKey, true).commit();
        standIn.loadConfig();
        ImageModelDao images = App.getInstance().getDaoSession().getImageModelDao();
        long now = System.currentTimeMillis();
        String apple = imageUrl("lexikon-apfel"), pear = imageUrl("lexikon-birne");
        String expired = imageUrl("banner-neu"), unchecked = imageUrl("scango-milch");
        // Four image rows: apple and pear are valid for a day and carry the server's current hash,
        // one row expired a day ago, and one has hash NotSet and expiry 0.
        images.insert(new ImageModel(null, apple, png("lexikon-apfel"), now, now + DAY));
        images.insert(new ImageModel(null, pear, png("lexikon-birne"), now, now + DAY));
        images.insert(new ImageModel(null, expired, png("banner-neu"), now - 2 * DAY, now - DAY));
        images.insert(new ImageModel(null, unchecked, "NotSet", now, 0L));
        // Only the apple image changes on the server after its row was stored, so only its stored
        // hash is out of date.
        replacePng("lexikon-apfel");

        // Azure image check; every module's event once, the one of the Lexikon after the reload.
        assertAllDataLoadedThrough("/azure/tables/ArticleCache", () -> png("lexikon-apfel").equals(hashOf(apple)));
        // After the run, the changed apple was fetched once and carries the new hash, and the
        // unchanged pear was never fetched. The expired URL yields no hash, and the NotSet row is
        // untouched.
        assertEquals(png("lexikon-apfel"), hashOf(apple));
        assertEquals(png("lexikon-birne"), hashOf(pear));
        assertNull(hashOf(expired));
        assertEquals("NotSet", hashOf(unchecked));
        assertEquals(1, imageRequests("lexikon-apfel"));
        assertEquals(0, imageRequests("lexikon-birne"));
        // Exactly one Azure check request named the apple image in its body.
        assertEquals(1, standIn.server.requests("/azure/api/checkforimageupdates").stream()
                .filter(r -> r.body.contains("lexikon-apfel")).count());

        // The images of the cache service V2, on a module loaded anew.
        standIn.setKey("config/00-App.json", "CacheServiceVersionImages", 2);
        // Loading the config after the key is set switches image checks to version 2 of the cache
        // service.
        standIn.loadConfig();
        replacePng("lexikon-birne");
        // The predicate waits for both the module event and the pear's new hash, because the image
        // check may end after the event is posted.
        Events events = run(module("Lexikon", "Lexicon", true), e -> e.models.size() > 0 && png("lexikon-birne").equals(hashOf(pear)));
        assertEquals("Lexikon", events.only().getFeatureName());
        // The pear is fetched once and the apple not again, through a single cacheservice/images
        // request.
        assertEquals(1, imageRequests("lexikon-birne"));
        assertEquals(1, imageRequests("lexikon-apfel"));
        assertEquals(1, standIn.server.requests("/cacheservice/images").size());
    }

    /** Runs ACTION_GET_ALL_DATA on an empty cache table and checks each module's row, event and request. */
    private void assertAllDataLoadedThrough(String requestPath) {
        // The ready check is always true here, so only the events and the rows decide when the run
        // ends.
        assertAllDataLoadedThrough(requestPath, () -> true);
    }

    /**
     * ready lets a caller also wait for effects that finish in the background, such as an image
     * hash being updated.
     */
    private void assertAllDataLoadedThrough(String requestPath, BooleanSupplier ready) {
        CacheModelDao dao = App.getInstance().getDaoSession().getCacheModelDao();
        // Emptying the table makes every row a product of this run. The request count taken next
        // is a baseline, so requests from earlier runs are not counted.
        dao.deleteAll();
        int before = standIn.server.requests(requestPath).size();
        Intent intent = new Intent(App.getInstance(), PEDataService.class).setAction(PEDataService.ACTION_GET_ALL_DATA);
        // The run is done once the all-loaded event has arrived, ready holds, and every row now in
        // the table has a matching module event. Rows and events are read afresh on each poll.
        Events events = run(intent, e -> e.allLoaded.get() > 0 && ready.getAsBoolean()
                && e.names().containsAll(dao.loadAll().stream().map(CacheModel::getFeatureName).collect(Collectors.toList())));

        List<CacheModel> rows = dao.loadAll();
        // Expected row count: one per ArticleService or BannerArticleService key across the
        // server's modules. For example, two modules with an ArticleService plus one with a
        // BannerArticleService give three rows.
        int services = 0;
        for (JsonElement module : standIn.server.data().modules()) {
            for (String key : module.getAsJsonObject().keySet()) {
                services += key.equals("ArticleService") || key.equals("BannerArticleService") ? 1 : 0;
            }
        }
        assertEquals(services, rows.size());
        // Each row caused exactly one request on the given path since the baseline.
        assertEquals(rows.size(), standIn.server.requests(requestPath).size() - before);
        assertEquals(1, events.allLoaded.get());
        // names() collects into a new list, so sorting it leaves the collected models unchanged.
        List<String> names = events.names();
        Collections.sort(names);
        assertEquals(rows.stream().map(CacheModel::getFeatureName).sorted().collect(Collectors.toList()), names);
        for (CacheModel row : rows) {
            // The server's answer to the row's URL is parsed down to its articles array. It must
            // equal what CacheUtil returns for the row's feature type and name, and the feature
            // name is the failure message.
            JsonArray served = JsonParser.parseString(standIn.server.data().articlesForQuery(row.getURL())).getAsJsonObject().getAsJsonArray("articles");
            assertEquals(row.getFeatureName(), served, CacheUtil.getFeatureOrNull(Feature.valueOf(row.getFeatureType()), row.getFeatureName()));
        }
    }

    /**
     * MODULENAME and MODULETYPE pick the row; with MODULE_ALWAYS_UPDATE true the service requests
     * data even when the row already holds some.
     */
    private static Intent module(String name, String type, boolean alwaysUpdate) {
        return new Intent(App.getInstance(), PEDataService.class).setAction(PEDataService.ACTION_GET_MODULE_DATA)
                .putExtra("MODULENAME", name).putExtra("MODULETYPE", type).putExtra("MODULE_ALWAYS_UPDATE", alwaysUpdate);
    }

    /** Starts the service on the intent and collects its events until done, and a little longer for late repeats. */
    private static Events run(Intent intent, Predicate<Events> done) {
        Events events = new Events();
        // The collector is registered before the service starts, so no early event is missed.
        BusProvider.getInstance().register(events);
        // create() and startCommand(0, 1) run onCreate, then onStartCommand with flags 0 and start
        // id 1.
        ServiceController<PEDataService> service = Robolectric.buildService(PEDataService.class, intent).create().startCommand(0, 1);
        try {
            // The run has 15 seconds in all; on timeout the failure lists the event names seen so
            // far.
            long end = System.currentTimeMillis() + 15000;
            while (!done.test(events)) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out, events: " + events.names());
                }
                // Idling the main looper runs work posted to it, and the short sleep gives
                // background threads time to progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // After done holds, 300 ms more lets late or repeated events arrive, so that only()
            // and the count checks catch them.
            Thread.sleep(300);
            return events;
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked, so callers need not declare it.
            throw new IllegalStateException(e);
        } finally {
            // The service is destroyed and the collector unregistered even on failure or timeout,
            // so the next run has no stale subscriber.
            service.destroy();
            BusProvider.getInstance().unregister(events);
        }
    }

    private JsonArray articles(String service) {
        // The service's articles with a null second argument, parsed to the articles array.
        return JsonParser.parseString(standIn.server.data().articles(service, null)).getAsJsonObject().getAsJsonArray("articles");
    }

    /** The URL of a detail image, as the screens load it and the image check looks it up. */
    private String imageUrl(String imageId) {
        // DisplayWidth is passed for both width and height.
        int width = App.getInstance().DisplayWidth;
        return PEModulesUrlHelper.getImageUrlForPEImageService(standIn.baseUrl() + "/images", imageId, width, width);
    }

    private static String hashOf(String url) {
        List<ImageModel> rows = App.getInstance().getDaoSession().getImageModelDao().queryBuilder()
                .where(ImageModelDao.Properties.URL.eq(url)).list();
        // Null when no row has the URL; if several rows match, the first one's hash is returned.
        return rows.isEmpty() ? null : rows.get(0).getHash();
    }

    /** The hash of the image file on the server. */
    private String png(String imageId) {
        // MD5 of the file's current bytes, recomputed on each call, so it follows any replacePng.
        return DataFolder.md5(standIn.server.data().image(imageId));
    }

    /** Gives the image on the server other content. */
    private void replacePng(String imageId) throws Exception {
        Path dir = standIn.dataDir.toPath().resolve("images");
        String before = png(imageId);
        // Overwrites the image with the lexikon-kartoffel file; the following assertion ensures
        // the content really changed.
        Files.copy(dir.resolve("lexikon-kartoffel.png"), dir.resolve(imageId + ".png"), StandardCopyOption.REPLACE_EXISTING);
        assertNotEquals(before, png(imageId));
    }

    private long imageRequests(String imageId) {
        // Counts image requests whose ImageId parameter equals the id; a request with no such
        // parameter never matches.
        return standIn.server.requests("/images").stream().filter(r -> imageId.equals(r.param("ImageId"))).count();
    }

    /**
     * Registered on the bus by run. Events are added from the posting thread while the test thread
     * polls, hence the synchronized list and the atomic counter.
     */
    public static class Events {
        final List<CacheModel> models = Collections.synchronizedList(new ArrayList<>());
        final AtomicInteger allLoaded = new AtomicInteger();

        @Subscribe
        public void moduleLoaded(ModuleDataLoadEvent event) {
            // A null model is stored too, because names() maps it to a null name.
            models.add(event.model);
        }

        @Subscribe
        public void allLoaded(AllModuleDataLoaded event) {
            allLoaded.incrementAndGet();
        }

        /** The feature names of the events (null for a module that could not be loaded). */
        List<String> names() {
            // Streaming a synchronized list needs its lock held, or a concurrent add could break
            // the iteration.
            synchronized (models) {
                return models.stream().map(m -> m != null ? m.getFeatureName() : null).collect(Collectors.toList());
            }
        }

        /** The model of the only event. */
        CacheModel only() {
            // Fails with the names as the message unless exactly one event was collected.
            assertEquals(names().toString(), 1, models.size());
            return models.get(0);
        }
    }
}
