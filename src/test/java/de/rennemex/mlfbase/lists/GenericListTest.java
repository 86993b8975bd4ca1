/*
 * Opens two list features from their dashboard tiles, using the StandIn config rule, and lets the
 * data service started by each screen fill its list. The tests check titles, rows, sections and
 * the intents a tap starts. The web links list hides search, side bar and thumbnails and opens its
 * addresses in WebAppActivity, adding a signed time, delay and hash query where the row has a hash
 * value. The branches list shows those controls and opens the branch detail.
 */
package de.rennemex.mlfbase.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.branches.BranchesActivity;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.groupedtable.web.GroupedTableWebActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.utility.Hasher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The generic list from its dashboard tile, loading its data when none is cached. */
@RunWith(RobolectricTestRunner.class)
public class GenericListTest {
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    @Test
    public void webLinksOpenTheirAddressSignedWhenTheRowHasAHashValue() {
        Intent tile = StandIn.openTile("Weblinks");
        // The Weblinks tile opens the grouped table web screen.
        assertEquals(GroupedTableWebActivity.class.getName(), tile.getComponent().getClassName());
        GroupedTableWebActivity screen = StandIn.open(GroupedTableWebActivity.class, tile);
        Lists.runStartedService(() -> Lists.list(screen).getAdapter() != null);

        assertEquals("Tipps & Links", screen.getTitle().toString());
        assertEquals(Arrays.asList("Hofvideo: Unsere Legehennen", "Saisonkalender"), Lists.mainTexts(screen));
        List<View> rows = Lists.rows(screen);
        assertEquals("Was gerade bei uns reif ist", StandIn.text(rows.get(1), R.id.subText));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.thumbnail).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.searchbar_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sideBar).getVisibility());

        // The first row has a hash value, so its address is signed.
        rows.get(0).performClick();
        Intent signed = StandIn.nextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), signed.getComponent().getClassName());
        assertEquals("Weblinks", signed.getStringExtra("CALLER_FEATURENAME"));
        assertEquals("Hofvideo: Unsere Legehennen", signed.getStringExtra("TITLE"));
        Uri url = Uri.parse(signed.getStringExtra("URL"));
        // With its query stripped, the URL is the served page; the film parameter comes through
        // unchanged.
        assertEquals(server.standIn.baseUrl() + "/files/hofvideo.html", url.buildUpon().clearQuery().build().toString());
        assertEquals("legehennen", url.getQueryParameter("film"));
        assertEquals("App", url.getQueryParameter("userID"));
        assertEquals("120", url.getQueryParameter("delay"));
        // time is in seconds since the epoch and must lie within a minute of now.
        long time = Long.parseLong(url.getQueryParameter("time"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60);
        // The hash is the MD5 of userID, time, delay and a key joined without separators; with
        // time 1000, for example, the input begins App1000120.
        assertEquals(Hasher.md5("App" + time + "120" + "LH-2024"), url.getQueryParameter("hash"));

        rows.get(1).performClick();
        // The second row has no hash value, so it opens its plain address with no query added.
        assertEquals(server.standIn.baseUrl() + "/files/saisonkalender.html", StandIn.nextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void branchesListSortedInSectionsAndARowOpensTheBranchDetail() {
        Intent tile = StandIn.openTile("Filialen");
        assertEquals(BranchesActivity.class.getName(), tile.getComponent().getClassName());
        BranchesActivity screen = StandIn.open(BranchesActivity.class, tile);
        Lists.runStartedService(() -> Lists.list(screen).getAdapter() != null);

        assertEquals("Unsere Märkte", screen.getTitle().toString());
        // The branches are sorted by name.
        assertEquals(Arrays.asList("Getränkemarkt Bahrenfeld", "Markt Altstadt", "Markt Winterhude"), Lists.mainTexts(screen));
        List<View> rows = Lists.rows(screen);
        assertEquals("G", Lists.section(rows.get(0)));
        assertEquals("M", Lists.section(rows.get(1)));
        // Only the first row of each letter group has a header.
        assertNull(Lists.section(rows.get(2)));
        assertEquals("20095 Hamburg", StandIn.text(rows.get(1), R.id.subText));
        // Branch rows show a thumbnail but no second icon.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.thumbnail).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.image2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchbar_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sideBar).getVisibility());

        rows.get(1).performClick();
        Intent detail = StandIn.nextStartedActivity();
        assertEquals(BranchesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Filialen", detail.getStringExtra("CALLER_FEATURENAME"));
        // The tapped row's GUID goes to the detail as ARTICLEGUID.
        assertEquals("f1a10000-0001-4c2a-8d10-000000000001", detail.getStringExtra("ARTICLEGUID"));
    }
}
