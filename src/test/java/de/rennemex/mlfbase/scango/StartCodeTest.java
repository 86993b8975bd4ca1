/*
 * Covers the start code screen behind the ScanGo tile and the trip state it keeps in ScanGoPrefs.
 * The screen finishes and starts BasketTabActivity only when a start code with the expected secure
 * id is scanned, or at once when a market is stored and the trip is not yet paid. Scanning a start
 * code stores its branch as the market and clears the paid flag. setPaymentCompleted is therefore
 * what sends the next trip back to scanning.
 */
package de.rennemex.mlfbase.scango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.scango.BasketHelpActivity;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;
import de.rennemex.mlfbase.features.scango.StartCodeScannerActivity;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ScanGo tile asks for the start code of the market, then opens the basket. */
@RunWith(RobolectricTestRunner.class)
public class StartCodeTest {
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    @Test
    public void theStartCodeOfTheMarketOpensTheBasketAndAWrongCodeIsScannedAgain() {
        StartCodeScannerActivity scanner = StandIn.open(StartCodeScannerActivity.class, ScanGo.openTile());
        assertFalse(scanner.isFinishing());
        assertEquals("Scannen Sie den Start-Code am Eingang des Marktes.", StandIn.text(scanner, R.id.explanation));
        // Unlike the article scanner, this screen offers no keyboard entry.
        assertEquals(View.GONE, scanner.findViewById(R.id.keyboard).getVisibility());

        // an article code and a start code of another app are both refused; scanning goes on
        for (String wrong : new String[]{ScanGo.MILK_EAN, "https://markt.example/scango?P=SC,1,ANDERE-ID,4711"}) {
            ScanGo.show(scanner, wrong);
            assertFalse(scanner.isFinishing());
            assertEquals("Dies ist kein gültiger Start-Code dieses Marktes.", StandIn.latestDialogMessage());
            ScanGo.confirmDialog();
        }
        // Neither refused scan started any screen.
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());

        ScanGo.show(scanner, ScanGo.START_CODE);
        assertTrue(scanner.isFinishing());
        assertEquals(ScanGo.FEATURE, ScanGo.nextStartedActivity(BasketTabActivity.class).getStringExtra("CALLER_FEATURENAME"));
        assertEquals("4711", ScanGoPrefs.getInstance().getMarket());
        // A freshly scanned trip starts unpaid.
        assertFalse(ScanGoPrefs.getInstance().isPaymentCompleted());
    }

    @Test
    public void aStartedTripGoesOnInTheBasketUntilItIsPaid() {
        ScanGoPrefs.getInstance().edit().setMarket("4711").apply();
        StartCodeScannerActivity scanner = StandIn.open(StartCodeScannerActivity.class, ScanGo.openTile());
        // The stored market with no payment recorded skips scanning entirely.
        assertTrue(scanner.isFinishing());
        ScanGo.nextStartedActivity(BasketTabActivity.class);

        // the checkout marks the trip paid: the next one starts with a start code again
        ScanGoPrefs.getInstance().edit().setPaymentCompleted().apply();
        scanner = StandIn.open(StartCodeScannerActivity.class, ScanGo.openTile());
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());

        // A start code for another branch is taken as well, and the stored market changes from
        // 4711 to 0815.
        ScanGo.show(scanner, "https://markt.example/scango?P=SC,1,MARKT-7F3A,0815");
        assertEquals("0815", ScanGoPrefs.getInstance().getMarket());
        assertFalse(ScanGoPrefs.getInstance().isPaymentCompleted());
    }

    @Test
    public void theStartCodeScreenOpensItsHelp() {
        StartCodeScannerActivity scanner = StandIn.open(StartCodeScannerActivity.class, ScanGo.openTile());
        ScanGo.select(scanner, StandIn.menu(scanner), R.id.action_scango_help);
        BasketHelpActivity help = StandIn.open(BasketHelpActivity.class, ScanGo.nextStartedActivity(BasketHelpActivity.class));
        assertEquals("Start-Code", StandIn.text(help, R.id.title));
        assertEquals("Den Start-Code finden Sie am Eingang des Marktes.\nHalten Sie ihn vor die Kamera.", StandIn.text(help, R.id.text));
        // The help image is requested asynchronously, so the test waits for the request before
        // reading its ImageId.
        StandIn.awaitMain(() -> !server.standIn.server.requests("/images").isEmpty());
        assertEquals("scango-start-hilfe", server.standIn.server.requests("/images").get(0).param("ImageId"));
    }
}
