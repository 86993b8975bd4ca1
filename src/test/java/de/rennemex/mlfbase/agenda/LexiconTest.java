/*
 * Exercises the lexicon list, its letter sidebar, search and detail, plus two config switches.
 * DetailsUseLiveInfo turns a row tap into a web page, and ContentGroupsEnabled changes the
 * analytics feature title. GA keeps static fields and ContentGroup a shared preference, so
 * tearDown restores GA's saved base URL, clears its tracking id and the group, and calls
 * StandIn.close before stopping the server. Without that reset, values set in one test would carry
 * into the next. Each test loads the config itself, after setting any keys it needs.
 */
package de.rennemex.mlfbase.agenda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.lexicon.LexiconActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The lexicon with search and index, and its detail. */
@RunWith(RobolectricTestRunner.class)
public class LexiconTest {
    /**
     * Read when the test instance is built, before any test can overwrite the static field, so
     * tearDown can put it back.
     */
    private final String gaBaseUrl = GA.baseUrl;
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.close();
        GA.trackingId = null;
        GA.baseUrl = gaBaseUrl;
        // The group lives in shared app state and would otherwise stay "Nord" for later tests.
        ContentGroup.getInstance().edit().setGroup("").apply();
        standIn.stop();
    }

    @Test
    public void searchIndexAndTapOpenTheDetail() {
        standIn.loadConfig();
        LexiconActivity lexicon = StandIn.open(LexiconActivity.class, StandIn.openTile("Lexikon"));
        Intent load = shadowOf(lexicon).getNextStartedService();
        // The list asks the service with MODULE_ALWAYS_UPDATE set to true, and the test requires
        // it.
        assertEquals(true, load.getBooleanExtra("MODULE_ALWAYS_UPDATE", false));
        StandIn.runService(load, Feature.Lexicon, "Lexikon");
        ListView list = lexicon.findViewById(R.id.list);
        StandIn.awaitMain(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());

        // One row fits: the index letter K scrolls to Kartoffel, the third entry.
        StandIn.layOut(list, 480, 40);
        LexiconTableSidebar sideBar = lexicon.findViewById(R.id.sideBar);
        // The sidebar gets its own size, because a touch is only mapped to a letter once the view
        // has a height to divide.
        StandIn.layOut(sideBar, 24, 260);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough for the jump: no move or up event is sent.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 105, 0));
        // The list is laid out again so the position chosen by the sidebar is applied before
        // getFirstVisiblePosition is read.
        StandIn.layOut(list, 480, 40);
        assertEquals(2, list.getFirstVisiblePosition());

        // Search is driven through the query callback directly. The filtered result shows up
        // later, hence the wait for exactly one row.
        lexicon.onQueryTextChange("bir");
        StandIn.awaitMain(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Birne", StandIn.text(row, R.id.mainText));
        row.performClick();
        Intent intent = StandIn.nextStartedActivity();
        assertEquals(LexiconDetailActivity.class.getName(), intent.getComponent().getClassName());
        LexiconDetailActivity detail = StandIn.open(LexiconDetailActivity.class, intent);
        assertEquals("Birne", StandIn.text(detail, R.id.textMaintitle));
        assertEquals("Die Birne ist eine Kernobstart. Reife Birnen geben auf leichten Druck am Stiel nach.",
                StandIn.text(detail, R.id.textView));
    }

    @Test
    public void aDetailTextFieldOfNullIsLeftOut() throws IOException {
        // Quelle is listed as a body field and inserted as JSON null into the entry right after
        // its "lexikon-birne" value.
        standIn.setKey("config/10-Lexicon.json", "DetailsTextFields", "Text,Quelle");
        Path file = standIn.dataDir.toPath().resolve("articles/lexicon.json");
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                .replace("\"lexikon-birne\"", "\"lexikon-birne\", \"Quelle\": null").getBytes(StandardCharsets.UTF_8));
        standIn.loadConfig();
        StandIn.loadModule(Feature.Lexicon, "Lexikon");
        Intent intent = new Intent(StandIn.app(), LexiconDetailActivity.class);
        intent.putExtra("CALLER_FEATURENAME", "Lexikon");
        // This detail is found by ARTICLEGUID rather than by list position.
        intent.putExtra("ARTICLEGUID", "6f1c2a40-0002-4a8e-9a51-000000000002");

        LexiconDetailActivity detail = StandIn.open(LexiconDetailActivity.class, intent);
        // The expected text is the same as in the first test, so a null Quelle adds neither text
        // nor separator.
        assertEquals("Die Birne ist eine Kernobstart. Reife Birnen geben auf leichten Druck am Stiel nach.",
                StandIn.text(detail, R.id.textView));
    }

    @Test
    public void liveInfoOpensTheWebPageInstead() {
        standIn.setKey("config/10-Lexicon.json", "DetailsUseLiveInfo", true);
        standIn.loadConfig();
        StandIn.loadModule(Feature.Lexicon, "Lexikon");
        // loadModule has already stored the data, so the adapter is ready without running a
        // service and row 0 can be clicked at once.
        LexiconActivity lexicon = StandIn.open(LexiconActivity.class, StandIn.openTile("Lexikon"));
        ListView list = lexicon.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(WebAppActivity.class.getName(), StandIn.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void analyticsTitleCarriesTheContentGroupOnce() {
        standIn.setKey("config/10-Lexicon.json", "ContentGroupsEnabled", true);
        standIn.loadConfig();
        StandIn.loadModule(Feature.Lexicon, "Lexikon");
        ContentGroup.getInstance().edit().setGroup("Nord").apply();
        // GA needs both a base URL and a tracking id. The URL points at the server's /collect
        // path.
        GA.baseUrl = standIn.baseUrl() + "/collect";
        GA.trackingId = "UA-TEST";
        Intent intent = new Intent(StandIn.app(), LexiconActivity.class);
        intent.putExtra("CALLER_FEATURENAME", "Lexikon");
        StandIn.open(LexiconActivity.class, intent);
        // The group appears once, in parentheses, with a trailing space, even though both the
        // config switch and the stored group are set.
        assertEquals("Lexikon (Nord) ", GA.featureTitle);
    }
}
