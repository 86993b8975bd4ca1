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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Issue 6, job 1: the rules the generic list rests on (search, index, missing data, refresh, ads). */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = StandIn.start();
        standIn.loadConfig();
    }

    @After
    public void tearDown() {
        Lists.close();
        standIn.stop();
    }

    private BranchesActivity branches() {
        Lists.loadModule(Feature.Branches, "Filialen");
        return Lists.open(BranchesActivity.class, Lists.openTile("Filialen"));
    }

    private static void search(BranchesActivity screen, String query, int expectedRows) {
        ((SearchView) screen.findViewById(R.id.searchbar)).setQuery(query, false);
        Lists.awaitMain(() -> Lists.list(screen).getAdapter().getCount() == expectedRows);
    }

    @Test
    public void searchMatchesAnySearchFieldIgnoringCaseAndStartsFromAllRowsEachTime() {
        BranchesActivity screen = branches();

        search(screen, "ALTSTADT", 1);
        assertEquals(Collections.singletonList("Markt Altstadt"), Lists.mainTexts(screen));
        search(screen, "winter", 1);
        assertEquals(Collections.singletonList("Markt Winterhude"), Lists.mainTexts(screen));
        // "22761" is only in Stadt, the second search field.
        search(screen, "22761", 1);
        assertEquals(Collections.singletonList("Getränkemarkt Bahrenfeld"), Lists.mainTexts(screen));
        search(screen, "Bremen", 0);
        search(screen, "", 3);
    }

    @Test
    public void indexFindsTheFirstRowOfALetter() {
        SectionIndexer index = (SectionIndexer) Lists.list(branches()).getAdapter();

        assertEquals(0, index.getPositionForSection('G'));
        assertEquals(1, index.getPositionForSection('M'));
        assertEquals(-1, index.getPositionForSection('Z'));
    }

    @Test
    public void withoutDataOfflineTheScreenShowsNoDataAndLoadsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) Lists.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        BranchesActivity screen = Lists.open(BranchesActivity.class, Lists.openTile("Filialen"));

        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.wrapper) instanceof NoDataFragment);
        assertNull(Lists.nextDataServiceRequest());
    }

    @Test
    public void whenTheModuleServiceFailsTheScreenShowsNoData() {
        assertTrue(new File(standIn.dataDir, "articles/filialen.json").delete());

        BranchesActivity screen = Lists.open(BranchesActivity.class, Lists.openTile("Filialen"));
        Lists.runStartedService(() -> screen.getSupportFragmentManager().findFragmentById(R.id.wrapper) instanceof NoDataFragment);

        assertNull(Lists.list(screen).getAdapter());
    }

    @Test
    public void swipeRefreshReloadsTheModuleAndStopsTheArrow() {
        BranchesActivity screen = branches();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true);

        screen.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent reload = Lists.nextDataServiceRequest();
        assertEquals("Filialen", reload.getStringExtra("MODULENAME"));
        assertEquals("Branches", reload.getStringExtra("MODULETYPE"));
        Lists.runService(reload, () -> !swipe.isRefreshing());

        assertEquals(Arrays.asList("Getränkemarkt Bahrenfeld", "Markt Altstadt", "Markt Winterhude"), Lists.mainTexts(screen));
    }

    @Test
    public void aListWithAdsShowsTheDueAdOnceTheListIsBuilt() {
        Lists.loadModule(Feature.Ads, "Werbung");
        Lists.loadModule(Feature.FilteredList_Article, "Sortiment");

        Lists.open(FilteredListArticleActivity.class, Lists.openTile("Sortiment"));
        Lists.awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertEquals("Anzeige", ((TextView) ad.findViewById(R.id.title)).getText().toString());
    }
}
