/*
 * Checks the article scanner's code rules at two levels. codesAreClassifiedByTheirForm builds
 * ScanGoScanResult directly and reads the type, the GTIN kind and the parts it derives from a
 * code's length, prefix and digit fields. The other tests scan codes through the camera helpers
 * and check what the scanner does next. They cover which codes become basket items without a
 * server lookup, which are looked up and by which number, which are refused with a dialog, and how
 * a discount code waits for the article it applies to.
 */
package de.rennemex.mlfbase.scango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.scango.ArticleScannerActivity;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.PeGtinType;
import de.rennemex.mlfbase.utility.scango.PeInstoreGtinEncodingType;
import de.rennemex.mlfbase.utility.scango.ScanGoScanResult;
import de.rennemex.mlfbase.utility.scango.ScanResultType;
import de.rennemex.standin.camera.StandInCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the article scanner rests on: how a code is classified, and what each kind of code gives. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    /**
     * Classification happens in the ScanGoScanResult constructor alone, so the first test needs no
     * screen and no server.
     */
    private static ScanGoScanResult classify(String code) {
        return new ScanGoScanResult(code, ScanGo.FEATURE);
    }

    @Test
    public void codesAreClassifiedByTheirForm() {
        // An ordinary EAN-13 gets PeGtinType.none, while the prefix 978 of the second code marks a
        // book.
        assertEquals(PeGtinType.none, classify(ScanGo.MILK_EAN).gtinType);
        assertEquals(PeGtinType.book, classify("9783161484100").gtinType);

        // instore codes after the templates 21AAAAAPPPPPX and 29AAAAARRRRRX
        ScanGoScanResult price = classify("2100042002495");
        // Price template: prefix 21, article digits 00042, price digits 00249 and check digit 5,
        // so the value is 249 and no PLU is set.
        assertEquals(PeGtinType.instore, price.gtinType);
        assertEquals(PeInstoreGtinEncodingType.Price, price.instoreGtin.getEncodingType());
        assertEquals("00042", price.instoreGtin.getArticleNumber());
        assertNull(price.instoreGtin.getPluk());
        assertEquals(249, price.instoreGtin.getValue());
        ScanGoScanResult discount = classify("2900001025004");
        // Discount template: prefix 29, article digits 00001, then 02500, read as 2500; the
        // scanner presents this same code as 25 % in the last test.
        assertEquals(PeInstoreGtinEncodingType.Discount, discount.instoreGtin.getEncodingType());
        assertEquals(2500, discount.instoreGtin.getValue());
        // Prefix 22 matches neither template, so the code counts as a plain article.
        assertEquals(PeGtinType.none, classify("2200000000001").gtinType);

        ScanGoScanResult newspaper = classify("4141234502504");
        // Newspaper code: the first eight digits, 41412345, are the article number, the next four,
        // 0250, are the price in cent, and the last digit is the check digit.
        assertEquals(PeGtinType.newspaperFullVAT, newspaper.gtinType);
        assertEquals("41412345", newspaper.newspaperGtin.getArticleNumber());
        assertEquals(250, newspaper.newspaperGtin.getPriceInCent());
        // an EAN-8 with a newspaper or deposit prefix is a plain article code
        assertEquals(PeGtinType.none, classify("41412345").gtinType);
        assertEquals(PeGtinType.none, classify("98012345").gtinType);

        // A deposit slip is read the same way: prefix 980 and price digits 0250, giving 250 cent.
        assertEquals(250, classify("9801234502505").depositSlipGtin.getPriceInCent());
        assertEquals(PeGtinType.voucher981, classify("9811234567890").gtinType);
        assertEquals(PeGtinType.voucher99, classify("9912345678901").gtinType);

        // A bare four-digit code and the same digits after P both give the PLU 4011, but only the
        // P form is asserted to get the Pluk type.
        assertEquals("4011", classify("4011").pluk);
        assertEquals(ScanResultType.Pluk, classify("P4011").type);
        assertEquals("4011", classify("P4011").pluk);
        // Seven digits fit no rule and give an Error result.
        assertEquals(ScanResultType.Error, classify("1234567").type);

        ScanGoScanResult start = classify(ScanGo.START_CODE);
        // After P=SC,1 the start code URL carries the secure id and then the branch code.
        assertEquals(ScanResultType.StartCode, start.type);
        assertEquals("4711", start.startCodeBranchCode);
        assertEquals("MARKT-7F3A", start.startCodeSecureId);
        ScanGoScanResult gtinUrl = classify("https://markt.example/scango?P=GT,1," + ScanGo.MILK_EAN);
        // A P=GT URL gives a Gtin result whose gtin is the EAN after P=GT,1.
        assertEquals(ScanResultType.Gtin, gtinUrl.type);
        assertEquals(ScanGo.MILK_EAN, gtinUrl.gtin);
    }

    @Test
    public void newspapersAndDepositSlipsNeedNoLookupAndVouchersAreRefused() {
        BasketItem newspaper = ScanGo.scannedArticles(ScanGo.scan("4141234502504")).get(0);
        assertEquals("Zeitung/Zeitschrift", newspaper.getBrandName());
        assertEquals("41412345", newspaper.getArticleNumber());
        // The 250 cent from the code become a retail price of 2.50.
        assertEquals(2.50, newspaper.getRetailPrice(), 0.001);

        BasketItem slip = ScanGo.scannedArticles(ScanGo.scan("9801234502505")).get(0);
        assertEquals("Pfandbon", slip.getBrandName());
        // A deposit slip enters the basket with the negative of its printed value.
        assertEquals(-2.50, slip.getRetailPrice(), 0.001);
        // Neither code caused any request under /scango/, so both items were built from the code
        // alone.
        assertTrue(server.standIn.server.requests("/scango/").isEmpty());

        ArticleScannerActivity voucher = ScanGo.scan("9811234567890");
        // A refused code leaves the scanner open with a message dialog instead of a result.
        assertFalse(voucher.isFinishing());
        assertEquals("Gutscheine lösen Sie bitte an der Kasse ein.", StandIn.latestDialogMessage());

        ArticleScannerActivity unknown = ScanGo.scan("1234567");
        assertFalse(unknown.isFinishing());
        assertEquals("Dieser Code wurde nicht erkannt.", StandIn.latestDialogMessage());
    }

    @Test
    public void instoreCodesAndCodeUrlsAreLookedUpByTheirNumbers() {
        BasketItem cheese = ScanGo.scannedArticles(ScanGo.scan("2100042002495")).get(0);
        // An instore code is looked up by its article digits through
        // GetAllArticlesByArticleNumber, not by the full EAN.
        assertEquals("00042", server.standIn.server.requests("/scango/GetAllArticlesByArticleNumber").get(0).param("ArticleNumber"));
        assertEquals("Gouda", cheese.getBrandName());
        assertEquals(2.49, cheese.getRetailPrice(), 0.001);

        BasketItem milk = ScanGo.scannedArticles(ScanGo.scan("https://markt.example/scango?P=GT,1," + ScanGo.MILK_EAN)).get(0);
        assertEquals(ScanGo.MILK_EAN, server.standIn.server.requests("/scango/GetArticle").get(0).param("Ean"));
        assertEquals("Frische Vollmilch", milk.getBrandName());
    }

    @Test
    public void aDiscountCodeAppliesToTheNextDiscountableArticleOnly() {
        // the discount code is kept, and the scanner asks for the article it applies to
        ArticleScannerActivity scanner = ScanGo.openScanner();
        // StandInCamera.show is called directly because a discount code neither finishes the
        // scanner nor opens a dialog, the two outcomes ScanGo.show waits for.
        StandInCamera.show("2900001025004");
        StandIn.awaitMain(() -> scanner.findViewById(R.id.explanation_title).getVisibility() == View.VISIBLE);
        assertEquals("25 % Rabatt", StandIn.text(scanner, R.id.explanation_title));
        assertEquals("Scannen Sie jetzt den Artikel, für den die 25 % gelten.", StandIn.text(scanner, R.id.explanation));
        // meanwhile the detector reads no QR codes: EAN-13 and the configured EAN-8 only
        assertEquals(new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8).build(), StandInCamera.getOptions());

        // wine takes no discount: refused, the discount stays
        ScanGo.show(scanner, ScanGo.WINE_EAN);
        assertFalse(scanner.isFinishing());
        assertEquals("Auf diesen Artikel gibt es keinen Rabatt.", StandIn.latestDialogMessage());
        // Dismisses the refusal; the scanner stays open and the discount is still pending for the
        // next scan.
        ScanGo.confirmDialog();

        ScanGo.show(scanner, ScanGo.MILK_EAN);
        BasketItem milk = ScanGo.scannedArticles(scanner).get(0);
        assertEquals(25.0, milk.getDiscountPercent(), 0.001);
        assertEquals("2900001025004", milk.getDiscountGtin());
        // 25 % off leaves three quarters of the price, and 0.8175 is three quarters of 1.09; the
        // value is expected to four places, not rounded to whole cent.
        assertEquals(0.8175, milk.getDiscountPrice(), 0.0001);
    }
}
