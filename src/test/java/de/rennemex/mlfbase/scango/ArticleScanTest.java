/*
 * Runs the Scan & Go add-article flow: the basket starts the scanner, the scanned code is looked
 * up on the server, the result goes back to the basket, which then starts the chooser or quantity
 * screen, and adding stores the item through DataManager. Each screen's result reaches the basket
 * only through ScanGo.returnResult, so the steps have to run in this order. The tests also check
 * the lookup requests, recovery after a failed lookup, and that scanning from a shopping-list
 * entry ticks that entry.
 */
package de.rennemex.mlfbase.scango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BasketItemModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.scango.ArticleScannerActivity;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;
import de.rennemex.mlfbase.features.scango.SelectArticleActivity;
import de.rennemex.mlfbase.features.scango.SelectQuantityActivity;
import de.rennemex.mlfbase.features.shopping_list.fragment.ShoppingListFragment;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.standin.Exchange;
import de.rennemex.standin.camera.StandInCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Scanning an article into the basket, with the chooser, the quantity and the shopping list. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScanTest {
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    @Test
    public void aScannedArticleLandsInTheBasketWithTheChosenQuantity() {
        BasketTabActivity basket = ScanGo.openBasket();
        // tapAdd returns the scanner intent the basket started, so its result can be sent back
        // later.
        Intent scannerIntent = ScanGo.tapAdd(basket);
        ArticleScannerActivity scanner = StandIn.open(ArticleScannerActivity.class, scannerIntent);
        assertEquals("Halten Sie den Barcode des Artikels vor die Kamera.", StandIn.text(scanner, R.id.explanation));

        ScanGo.show(scanner, ScanGo.MILK_EAN);
        List<BasketItem> articles = ScanGo.scannedArticles(scanner);
        assertEquals(1, articles.size());
        assertEquals("Frische Vollmilch", articles.get(0).getBrandName());
        // The lookup went to GetArticle with the scanned EAN as the Ean parameter and the
        // configured AppKey header.
        Exchange lookup = server.standIn.server.requests("/scango/GetArticle").get(0);
        assertEquals(ScanGo.MILK_EAN, lookup.param("Ean"));
        assertEquals("scango-demo-key", lookup.header("AppKey"));

        // Passing the scanner's result to the basket makes the basket start the quantity screen.
        ScanGo.returnResult(basket, scannerIntent, scanner);
        Intent quantityIntent = ScanGo.nextStartedActivity(SelectQuantityActivity.class);
        SelectQuantityActivity quantity = StandIn.open(SelectQuantityActivity.class, quantityIntent);
        assertEquals("Frische Vollmilch", StandIn.text(quantity, R.id.brand));
        assertEquals("1,09 €", StandIn.text(quantity, R.id.price));
        assertEquals("In den Einkaufskorb", StandIn.text(quantity, R.id.add));
        // The quantity starts at 1, and one tap on plus raises it to 2.
        assertEquals("1", StandIn.text(quantity, R.id.quantity));
        quantity.findViewById(R.id.plus).performClick();
        assertEquals("2", StandIn.text(quantity, R.id.quantity));
        quantity.findViewById(R.id.add).performClick();

        // Returning the quantity result stores the item under its article number, 100001, with
        // quantity 2.
        ScanGo.returnResult(basket, quantityIntent, quantity);
        assertEquals(2, DataManager.getBasketItemModelQuantity("100001", 0.0));
        List<View> rows = StandIn.rows((ListView) ScanGo.basketView(basket).findViewById(R.id.listView));
        assertEquals(1, rows.size());
        // The row shows quantity times unit price, "2 x 1,09 €".
        assertEquals("2 x 1,09 €", StandIn.text(rows.get(0), R.id.quantity));
    }

    @Test
    public void afterAFailedLookupTheScannerReadsCodesAgain() {
        // PeApiUrl points at a path whose lookup fails, and it is set before loadConfig so the
        // scanner uses it.
        server.standIn.setKey("config/75-ScanGo.json", "PeApiUrl", "{{BASE}}/scango/fehlt");
        server.standIn.loadConfig();
        ArticleScannerActivity scanner = ScanGo.openScanner();
        StandInCamera.show(ScanGo.MILK_EAN);
        // Waits until the failed lookup has been sent exactly once.
        StandIn.awaitMain(() -> server.standIn.server.requests("/scango/fehlt").size() == 1);

        // A second code is still read and answered with the not-recognised dialog, so the scanner
        // did not stay blocked after the failure.
        ScanGo.show(scanner, "1234567");
        assertEquals("Dieser Code wurde nicht erkannt.", StandIn.latestDialogMessage());
    }

    @Test
    public void aPluWithSeveralArticlesOpensTheChooserAndTicksTheShoppingListEntry() {
        // The unchecked entry is stored before the basket opens, so the shopping list tab shows it
        // as its first row.
        ShoppingListV2Model entry = new ShoppingListV2Model();
        entry.setArticleGuid("eintrag-bananen");
        entry.setItemName("Bananen");
        entry.setChecked(false);
        entry.setTimestamp(1000L);
        App.getInstance().getDaoSession().getShoppingListV2ModelDao().insert(entry);

        BasketTabActivity basket = ScanGo.openBasket();
        ShoppingListFragment list = ScanGo.fragment(basket, ShoppingListFragment.class);
        // The fragment's view exists only after it is attached, so the test waits before looking
        // up its list.
        StandIn.awaitMain(() -> list.getView() != null);
        ListView entries = list.getView().findViewById(R.id.shoppinglist);
        // The scan button on the entry row starts the scanner for that entry.
        StandIn.rows(entries).get(0).findViewById(R.id.scan).performClick();
        Intent scannerIntent = ScanGo.nextStartedActivity(ArticleScannerActivity.class);
        ArticleScannerActivity scanner = StandIn.open(ArticleScannerActivity.class, scannerIntent);

        ScanGo.show(scanner, "P4011");
        assertEquals(2, ScanGo.scannedArticles(scanner).size());
        // A P-prefixed code is looked up through GetAllArticlesByArticleNumber with the full code,
        // and it returns two articles.
        assertEquals("P4011", server.standIn.server.requests("/scango/GetAllArticlesByArticleNumber").get(0).param("ArticleNumber"));

        ScanGo.returnResult(basket, scannerIntent, scanner);
        Intent chooserIntent = ScanGo.nextStartedActivity(SelectArticleActivity.class);
        SelectArticleActivity chooser = StandIn.open(SelectArticleActivity.class, chooserIntent);
        assertEquals("Zu diesem Code gibt es mehrere Artikel. Bitte wählen Sie:", StandIn.text(chooser, R.id.list_title));
        List<View> choices = StandIn.rows((ListView) chooser.findViewById(R.id.listView));
        assertEquals("Bananen", StandIn.text(choices.get(0), R.id.brand));
        assertEquals("Bio-Bananen", StandIn.text(choices.get(1), R.id.brand));
        assertEquals("2,29 €", StandIn.text(choices.get(1), R.id.price));
        // Picks the second choice, Bio-Bananen.
        choices.get(1).performClick();

        ScanGo.returnResult(basket, chooserIntent, chooser);
        Intent quantityIntent = ScanGo.nextStartedActivity(SelectQuantityActivity.class);
        SelectQuantityActivity quantity = StandIn.open(SelectQuantityActivity.class, quantityIntent);
        // Adds with the default quantity of 1.
        quantity.findViewById(R.id.add).performClick();
        ScanGo.returnResult(basket, quantityIntent, quantity);

        BasketItemModel stored = DataManager.getBasketItemModel("P4011", 0.0);
        assertEquals("Bio-Bananen", stored.getBrandName());
        // The item is stored under the scanned code P4011, while pluk keeps the number without the
        // prefix.
        assertEquals("4011", stored.getPluk());
        assertEquals(1, (int) stored.getQuantity());
        ShoppingListV2Model ticked = App.getInstance().getDaoSession().getShoppingListV2ModelDao().queryBuilder()
                .where(ShoppingListV2ModelDao.Properties.ArticleGuid.eq("eintrag-bananen")).unique();
        // Adding an article scanned from the entry marks that entry as checked.
        assertTrue(ticked.getChecked());
    }
}
