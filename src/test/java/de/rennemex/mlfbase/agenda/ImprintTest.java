/*
 * Opens the imprint from its home tile and checks its text: the legal notice from the config
 * followed by a version line. It then uses the imprint's menu to start the licence list and opens
 * that list itself. The StandIn.WithConfig rule provides the server and config around the test, so
 * there is no setUp or tearDown.
 */
package de.rennemex.mlfbase.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.imprint.ImpressumActivity;
import de.rennemex.mlfbase.features.licenselist.LicenseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The imprint from the config, and the licence list it opens. */
@RunWith(RobolectricTestRunner.class)
public class ImprintTest {
    /**
     * As a JUnit rule this wraps the test method, so the config is in place before openTile looks
     * up the tile.
     */
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    @Test
    public void imprintShowsTheLegalNoticeAndOpensTheLicences() {
        Intent intent = StandIn.openTile("Impressum");
        assertEquals(ImpressumActivity.class.getName(), intent.getComponent().getClassName());
        ImpressumActivity imprint = StandIn.open(ImpressumActivity.class, intent);
        String text = StandIn.text(imprint, R.id.textViewImpressum);
        assertTrue(text.startsWith("Frischemarkt Demo GmbH\nMusterstraße 1"));
        // A blank line must separate the legal notice from the version line.
        assertTrue(text.contains("\n\nVersion: "));

        Menu menu = StandIn.menu(imprint);
        imprint.onOptionsItemSelected(menu.findItem(R.id.action_licenses));
        Intent licences = StandIn.nextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), licences.getComponent().getClassName());
        assertEquals("Impressum", licences.getStringExtra("CALLER_FEATURENAME"));
        LicenseActivity licenseList = StandIn.open(LicenseActivity.class, licences);
        assertEquals("Lizenzen", licenseList.getTitle().toString());
        // The trailing newline in the expected text means each licence entry must end its own
        // line.
        assertTrue(StandIn.text(licenseList, R.id.textViewLicense).contains("- com.google.code.gson:gson 2.10.1\n"));
    }
}
