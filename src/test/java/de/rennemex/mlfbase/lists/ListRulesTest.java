/*
 * Checks the generic list behaviour on the branches screen: search over several fields, the
 * section index, the no-data screen when offline or when the data service fails, swipe refresh,
 * and the ad dialog on an article list. Each test loads a module or edits its data file through
 * the rule's standIn, then opens the screen. Where a step runs asynchronously, the test waits for
 * a visible result before asserting. The Lists helpers open list screens, drain started data
 * service requests and read the row texts.
 */
package de.rennemex.mlfbase.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.branches.BranchesActivity;
import de.rennemex.mlfbase.features.filteredlist_article.FilteredListArticleActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.widgets.NoDataFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The rules the generic list rests on (search, index, missing data, refresh, ads). */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
    /**
     * Every test reaches the data directory, config keys and request log through this rule's
     * standIn field.
     */
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    /**
     * Loads the module before opening, so the list is built from loaded data; each call opens a
     * new screen.
     */
    private BranchesActivity branches() {
        StandIn.loadModule(Feature.Branches, "Filialen");
        return StandIn.open(BranchesActivity.class, StandIn.openTile("Filialen"));
    }

    /**
     * The query is set without submitting (false), and the wait ends only when the adapter count
     * equals expectedRows, so the expected count is itself the wait condition.
     */
    private static void search(BranchesActivity screen, String query, int expectedRows) {
        ((SearchView) screen.findViewById(R.id.searchbar)).setQuery(query, false);
        StandIn.awaitMain(() -> Lists.list(screen).getAdapter().getCount() == expectedRows);
    }

    @Test
    public void searchMatchesAnySearchFieldIgnoringCaseAndStartsFromAllRowsEachTime() {
        BranchesActivity screen = branches();

        // The upper-case query matches the row "Markt Altstadt", so matching ignores case.
        search(screen, "ALTSTADT", 1);
        assertEquals(Collections.singletonList("Markt Altstadt"), Lists.mainTexts(screen));
        search(screen, "winter", 1);
        assertEquals(Collections.singletonList("Markt Winterhude"), Lists.mainTexts(screen));
        // "22761" is only in Stadt, the second search field.
        search(screen, "22761", 1);
        assertEquals(Collections.singletonList("Getränkemarkt Bahrenfeld"), Lists.mainTexts(screen));
        // "Bremen" leaves no rows, yet the empty query after it brings back all 3, so each filter
        // starts from the full row set and not from the previous result.
        search(screen, "Bremen", 0);
        search(screen, "", 3);
    }

    @Test
    public void aRowWithoutTextIsListedAndASearchFieldOfNullIsPassedOver() throws IOException {
        // The file is edited before branches() loads the module, so the module reads the edited
        // JSON.
        Path file = new File(server.standIn.dataDir, "articles/filialen.json").toPath();
        String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                .replace("\"Markt Winterhude\"", "\"\"").replace("\"22301 Hamburg\"", "null");
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        // The emptied name sorts before every other name, so it comes first.
        assertEquals(Arrays.asList("", "Getränkemarkt Bahrenfeld", "Markt Altstadt"), Lists.mainTexts(branches()));

        // unsorted, the rows keep their fields of null
        server.standIn.setKey("config/60-Filialen.json", "ListIndexAndGroupingEnabled", false);
        // loadConfig runs after setKey so that the changed key takes effect for the next screen.
        server.standIn.loadConfig();
        // With grouping off, the row whose field is null is still searched past and "altstadt"
        // still finds one row.
        search(branches(), "altstadt", 1);
    }

    @Test
    public void indexFindsTheFirstRowOfALetter() {
        // The adapter doubles as the SectionIndexer; the sorted rows are Getränkemarkt Bahrenfeld
        // (0), Markt Altstadt (1) and Markt Winterhude (2).
        SectionIndexer index = (SectionIndexer) Lists.list(branches()).getAdapter();

        assertEquals(0, index.getPositionForSection('G'));
        // 'M' gives 1, the first of the two M rows and not the last; 'Z' has no row and gives -1.
        assertEquals(1, index.getPositionForSection('M'));
        assertEquals(-1, index.getPositionForSection('Z'));
    }

    @Test
    public void withoutDataOfflineTheScreenShowsNoDataAndLoadsNothing() {
        // Removing the active network, with no module loaded beforehand, leaves the screen with no
        // stored data and no way to fetch any.
        ConnectivityManager connectivity = (ConnectivityManager) StandIn.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        BranchesActivity screen = StandIn.open(BranchesActivity.class, StandIn.openTile("Filialen"));

        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.wrapper) instanceof NoDataFragment);
        // No PEDataService request was queued, so the screen did not try to load while offline.
        assertNull(Lists.nextDataServiceRequest());
    }

    @Test
    public void whenTheModuleServiceFailsTheScreenShowsNoData() {
        // Deleting the module's data file makes the module service fail.
        assertTrue(new File(server.standIn.dataDir, "articles/filialen.json").delete());

        BranchesActivity screen = StandIn.open(BranchesActivity.class, StandIn.openTile("Filialen"));
        // Runs the request the screen started until the wrapper holds the NoDataFragment.
        Lists.runStartedService(() -> screen.getSupportFragmentManager().findFragmentById(R.id.wrapper) instanceof NoDataFragment);

        // After the failure the list never got an adapter.
        assertNull(Lists.list(screen).getAdapter());
    }

    @Test
    public void swipeRefreshReloadsTheModuleAndStopsTheArrow() {
        BranchesActivity screen = branches();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true);

        screen.onRefresh();
        // The main looper is advanced 300 ms before the request is looked for, since the reload
        // request is only expected after that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent reload = Lists.nextDataServiceRequest();
        assertEquals("Filialen", reload.getStringExtra("MODULENAME"));
        assertEquals("Branches", reload.getStringExtra("MODULETYPE"));
        // The reload is run until the refresh arrow stops, which happens once the reload has
        // finished.
        StandIn.runService(reload, () -> !swipe.isRefreshing());

        // After the reload the list is rebuilt in the same sorted order.
        assertEquals(Arrays.asList("Getränkemarkt Bahrenfeld", "Markt Altstadt", "Markt Winterhude"), Lists.mainTexts(screen));
    }

    @Test
    public void aListWithAdsShowsTheDueAdOnceTheListIsBuilt() {
        // The ads module is loaded next to the article module, so the article list has an ad to
        // show.
        StandIn.loadModule(Feature.Ads, "Werbung");
        StandIn.loadModule(Feature.FilteredList_Article, "Sortiment");

        StandIn.open(FilteredListArticleActivity.class, StandIn.openTile("Sortiment"));
        // The dialog appears only after the list is built, so the test waits for it instead of
        // asserting at once.
        StandIn.awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertEquals("Anzeige", ((TextView) ad.findViewById(R.id.title)).getText().toString());
    }
}
