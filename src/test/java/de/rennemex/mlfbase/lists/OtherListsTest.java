/*
 * Checks that the flyer, grouped-table app and article lists load from their tiles and that
 * tapping a row opens a WebAppActivity for that item. openList checks the tile's target class,
 * opens the screen and runs its data service request until the adapter exists, so the rows can be
 * read right away. For a PDF flyer the web page downloads the file into Downloads and hands it to
 * a viewer through a content URI; the test compares the saved bytes with the served file.
 */
package de.rennemex.mlfbase.lists;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.filteredlist_article.FilteredListArticleActivity;
import de.rennemex.mlfbase.features.flyer.FlyerActivity;
import de.rennemex.mlfbase.features.groupedtable.app.GroupedTableAppActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.utility.AdvancedWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The flyer, grouped-table app and article lists; a tap opens the item. */
@RunWith(RobolectricTestRunner.class)
public class OtherListsTest {
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    /** The list of the tile's screen, its data loaded from the stand-in server. */
    private <T extends Activity> T openList(String featureName, Class<T> screen) {
        Intent tile = StandIn.openTile(featureName);
        // The tile has to target the expected screen class, or the open on the next line would run
        // the wrong activity.
        assertEquals(screen.getName(), tile.getComponent().getClassName());
        T list = StandIn.open(screen, tile);
        // Returns only after the data service has set the adapter, so callers can read rows at
        // once.
        Lists.runStartedService(() -> Lists.list(list).getAdapter() != null);
        return list;
    }

    @Test
    public void aFlyerThatIsAPdfIsDownloadedAndHandedToAViewer() throws Exception {
        // On a device Downloads lies in the external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        FlyerActivity flyers = openList("Prospekte", FlyerActivity.class);
        assertEquals(Arrays.asList("Wochenprospekt KW 12", "Getränke-Angebote"), Lists.mainTexts(flyers));
        List<View> rows = Lists.rows(flyers);
        assertEquals("gültig bis Samstag", StandIn.text(rows.get(0), R.id.subText));
        // The first flyer row shows its thumbnail.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.thumbnail).getVisibility());

        rows.get(0).performClick();
        Intent item = StandIn.nextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), item.getComponent().getClassName());
        WebAppActivity page = StandIn.open(WebAppActivity.class, item);
        // The page finishes itself once the PDF has been handed on, so the test waits for that
        // before reading what it started.
        StandIn.awaitMain(page::isFinishing);

        assertEquals("Wochenprospekt KW 12", page.getTitle().toString());
        // The next activity after the web page is the viewer intent for the downloaded PDF.
        Intent view = StandIn.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://de.rennemex.mlfbase.fileprovider/downloads/prospekt-kw12.pdf", view.getData().toString());
        // The viewer can only open the content URI because the intent carries the read-permission
        // flag.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "prospekt-kw12.pdf");
        // The bytes in Downloads must equal the served file exactly, so a partial download fails
        // here.
        assertArrayEquals(Files.readAllBytes(new File(server.standIn.dataDir, "files/prospekt-kw12.pdf").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void appAndArticleRowsOpenTheItemPage() {
        GroupedTableAppActivity apps = openList("Apps", GroupedTableAppActivity.class);
        // Row 1 of the app list is the Rezepte-App entry.
        Lists.rows(apps).get(1).performClick();
        WebAppActivity appPage = StandIn.open(WebAppActivity.class, StandIn.nextStartedActivity());
        assertEquals("Rezepte-App", appPage.getTitle().toString());
        // The page loads the item's URL under the base URL, keeping its fragment (#rezepte).
        assertEquals(server.standIn.baseUrl() + "/files/apps.html#rezepte", shadowOf((AdvancedWebView) appPage.findViewById(R.id.webView)).getLastLoadedUrl());

        // The article list names its text in ItemTextField (no ListTextField).
        FilteredListArticleActivity articles = openList("Sortiment", FilteredListArticleActivity.class);
        // The article rows come out in alphabetical order.
        assertEquals(Arrays.asList("Bio-Hafermilch", "Dinkelvollkornbrot", "Fairtrade-Kaffee"), Lists.mainTexts(articles));
        // Row 2 is the third article, Fairtrade-Kaffee.
        Lists.rows(articles).get(2).performClick();
        WebAppActivity articlePage = StandIn.open(WebAppActivity.class, StandIn.nextStartedActivity());
        assertEquals("Fairtrade-Kaffee", articlePage.getTitle().toString());
        assertEquals(server.standIn.baseUrl() + "/files/sortiment.html#kaffee", shadowOf((AdvancedWebView) articlePage.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
