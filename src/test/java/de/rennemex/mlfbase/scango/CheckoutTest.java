/*
 * Checks the checkout screen: it encodes the basket as a QR code, and confirming payment empties
 * the basket, sets the payment flag and sends the next trip to the start-code scanner. readQrCode
 * decodes the shown bitmap back to text so the encoded string can be compared. A second test reads
 * Utils.getEncodedBasket directly for encoding version 2 with a discounted item.
 */
package de.rennemex.mlfbase.scango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;
import de.rennemex.mlfbase.features.scango.CheckoutActivity;
import de.rennemex.mlfbase.features.scango.CheckoutHelpActivity;
import de.rennemex.mlfbase.features.scango.StartCodeScannerActivity;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checkout code of the basket, and the end of the trip. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    @Rule
    public final StandIn.Started server = new StandIn.Started();

    /**
     * Reads the drawable's pixels as ARGB ints, binarises them and decodes them with the QR
     * reader; if no code is found, decode throws and the test fails.
     */
    private static String readQrCode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void theCheckoutShowsTheBasketAsQrCodeAndConfirmingEndsTheTrip() throws Exception {
        server.standIn.loadConfig();
        ScanGo.addToBasket(ScanGo.MILK_EAN, "100001", "Frische Vollmilch", 1.09, 2);
        // This item is encoded as G plus its GTIN, not by its article number.
        ScanGo.addToBasket("4141234502504", "41412345", "Zeitung/Zeitschrift", 2.50, 1);
        BasketItem bananas = DataManager.createBasketItem();
        bananas.setScannedCode("P4011");
        bananas.setPluk("4011");
        bananas.setArticleNumber("P4011");
        bananas.setRetailPrice(1.49);
        bananas.setQuantity(3);
        // The bananas are stored by PLU and encoded as P4011x3.
        DataManager.addToBasketOrUpdateQuantity(bananas);

        BasketTabActivity basket = ScanGo.openBasket();
        Menu menu = StandIn.menu(basket);
        // Checkout can be chosen because the basket holds items.
        ScanGo.select(basket, menu, R.id.action_checkout);
        CheckoutActivity checkout = StandIn.open(CheckoutActivity.class, ScanGo.nextStartedActivity(CheckoutActivity.class));
        assertEquals("Zeigen Sie diesen Code an der Kasse vor.", StandIn.text(checkout, R.id.checkout_text1));
        // version;liveCheck;market;timestamp, then code x quantity: article number, G+GTIN, P+PLU
        assertEquals("1;0;4711;-1;100001x2;G4141234502504x1;P4011x3", readQrCode(checkout.findViewById(R.id.qrcode)));

        Menu checkoutMenu = StandIn.menu(checkout);
        ScanGo.select(checkout, checkoutMenu, R.id.action_scango_help);
        CheckoutHelpActivity help = StandIn.open(CheckoutHelpActivity.class, ScanGo.nextStartedActivity(CheckoutHelpActivity.class));
        assertEquals("An der Kasse", StandIn.text(help, R.id.title));

        // The complete button shows its dialog only after the looper has run.
        checkout.findViewById(R.id.complete).performClick();
        StandIn.idle();
        assertEquals("Haben Sie an der Kasse bezahlt?", StandIn.latestDialogMessage());
        ScanGo.confirmDialog();
        assertTrue(checkout.isFinishing());
        // Confirming closes checkout and starts the basket again.
        ScanGo.nextStartedActivity(BasketTabActivity.class);
        assertEquals(0, DataManager.getBasketItemModelCount());
        // The basket is empty and the payment is marked completed.
        assertTrue(ScanGoPrefs.getInstance().isPaymentCompleted());

        // the next trip starts with a start code
        StartCodeScannerActivity startCode = StandIn.open(StartCodeScannerActivity.class, ScanGo.openTile());
        // After a completed payment, the tile opens the start-code scanner, and it stays open.
        assertFalse(startCode.isFinishing());
    }

    @Test
    public void versionTwoOfTheCodeCarriesPrefixAndDiscountPercent() {
        // The encoding version is set before loadConfig so Utils reads it.
        server.standIn.setKey("config/75-ScanGo.json", "BasketEncodeVersion", "2");
        server.standIn.loadConfig();
        ScanGoPrefs.getInstance().edit().setMarket("4711").apply();
        BasketItem milk = ScanGo.addToBasket(ScanGo.MILK_EAN, "100001", "Frische Vollmilch", 1.09, 1);
        milk.setDiscountPercent(25.0);
        // A 25 % discount on 1.09 gives 1.09 x 0.75 = 0.8175.
        milk.setDiscountPrice(0.8175);
        milk.setDiscountGtin("2900001025004");
        // Storing the same item again updates it in place, so the quantity stays 1, as in the
        // expected string.
        DataManager.addToBasketOrUpdateQuantity(milk);

        // the second row is the discounted milk: percent times ten
        assertEquals("SG;2;0;4711;-1;100001x1;100001x1%250", new Utils(ScanGo.FEATURE).getEncodedBasket());
    }
}
