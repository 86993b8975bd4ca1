/*
 * Drives the article scanner's keyboard button through a real basket trip. ScanGo.openBasket and
 * tapAdd produce the scanner intent, and openKeyboardDialog opens the entry dialog afresh for each
 * attempt. A confirmed empty entry must leave the scanner open, with no new dialog and no request
 * under /scango/. An over-long entry is cut to 13 digits and looked up through GetArticle, after
 * which the scanner finishes with the article as its result.
 */
package de.rennemex.mlfbase.scango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.scango.ArticleScannerActivity;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A code typed in the scanner's keyboard dialog. */
@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest {
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    private AlertDialog openKeyboardDialog(ArticleScannerActivity scanner) {
        // Cleared first so that getLatestAlertDialog can only return the dialog this click opens,
        // not one left from an earlier attempt.
        ShadowAlertDialog.reset();
        scanner.findViewById(R.id.keyboard).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bitte geben Sie die Nummer unter dem Barcode ein:", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void aTypedCodeIsLookedUpAndAnEmptyOrTooLongOneIsRefused() {
        BasketTabActivity basket = ScanGo.openBasket();
        Intent scannerIntent = ScanGo.tapAdd(basket);
        ArticleScannerActivity scanner = StandIn.open(ArticleScannerActivity.class, scannerIntent);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.keyboard).getVisibility());

        // an empty entry is not taken
        AlertDialog dialog = openKeyboardDialog(scanner);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertFalse(scanner.isFinishing());
        // The latest dialog is still the same one, so confirming nothing raised no error or other
        // dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(server.standIn.server.requests("/scango/").isEmpty());

        // the field takes 13 digits at most, the length of an EAN-13
        dialog = openKeyboardDialog(scanner);
        EditText input = (EditText) shadowOf(dialog).getView();
        // Sixteen digits go in, and the field keeps only the first 13, which are exactly MILK_EAN.
        input.setText(ScanGo.MILK_EAN + "999");
        assertEquals(ScanGo.MILK_EAN, input.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The lookup does not finish within one idle, so the test waits until the scanner is
        // finishing.
        StandIn.awaitMain(scanner::isFinishing);

        assertEquals(ScanGo.MILK_EAN, server.standIn.server.requests("/scango/GetArticle").get(0).param("Ean"));
        assertEquals("Frische Vollmilch", ScanGo.scannedArticles(scanner).get(0).getBrandName());
    }
}
