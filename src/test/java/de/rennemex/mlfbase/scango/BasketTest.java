/*
 * Checks the basket screen against the items stored through DataManager: the empty state with
 * image and help, item rows with deposit and sums, the full-basket limit, and emptying after the
 * inactivity timeout. The rule does not load the config, so each test calls loadConfig itself,
 * after any setKey. Items are added to DataManager before the basket opens, and the screen shows
 * what is stored when it opens.
 */
package de.rennemex.mlfbase.scango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.scango.BasketHelpActivity;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;
import de.rennemex.mlfbase.features.shopping_list.fragment.ShoppingListFragment;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The basket with its shopping-list tab, items, sums, limits, expiry and help. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {
    /**
     * The Started rule leaves loading the config to each test.
     */
    @Rule
    public final StandIn.Started server = new StandIn.Started();

    @Test
    public void theEmptyBasketShowsItsTextImageAndHelp() {
        server.standIn.loadConfig();
        BasketTabActivity basket = ScanGo.openBasket();
        assertEquals("Scan & Go", basket.getTitle().toString());
        TabLayout tabs = basket.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        // The basket opens on the second of its two tabs (position 1); the first holds the
        // shopping list.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(ScanGo.fragment(basket, ShoppingListFragment.class) != null);

        View view = ScanGo.basketView(basket);
        assertEquals("Ihr Einkaufskorb ist leer.\nTippen Sie hier, um den ersten Artikel zu scannen.", StandIn.text(view, R.id.basket_empty_text));
        assertFalse(ScanGo.visible(view, R.id.scrollView));
        // The empty-basket image appears only after it has been fetched, with ImageId
        // scango-korb-leer.
        StandIn.awaitMain(() -> ScanGo.visible(view, R.id.basket_empty_image));
        assertEquals("scango-korb-leer", server.standIn.server.requests("/images").get(0).param("ImageId"));

        Menu menu = StandIn.menu(basket);
        assertTrue(menu.findItem(R.id.action_help).isVisible());
        // Checkout is hidden while the basket is empty.
        assertFalse(menu.findItem(R.id.action_checkout).isVisible());
        ScanGo.select(basket, menu, R.id.action_help);
        BasketHelpActivity help = StandIn.open(BasketHelpActivity.class, ScanGo.nextStartedActivity(BasketHelpActivity.class));
        assertEquals("So funktioniert Scan & Go", StandIn.text(help, R.id.title));
        assertTrue(StandIn.text(help, R.id.text).startsWith("Scannen Sie Ihre Artikel beim Einkaufen."));
    }

    @Test
    public void theBasketShowsItsItemsWithDepositAndSums() {
        server.standIn.loadConfig();
        ScanGo.addToBasket(ScanGo.MILK_EAN, "100001", "Frische Vollmilch", 1.09, 2);
        BasketItem water = DataManager.createBasketItem();
        water.setScannedCode("4001234500018");
        water.setArticleNumber("100002");
        water.setBrandName("Mineralwasser");
        water.setRetailPrice(0.49);
        water.setDepositFlag(true);
        water.setDepositPrice(0.25);
        // Water: 3 x 0.49 = 1.47 plus a deposit of 3 x 0.25 = 0.75.
        water.setQuantity(3);
        DataManager.addToBasketOrUpdateQuantity(water);

        BasketTabActivity basket = ScanGo.openBasket();
        View view = ScanGo.basketView(basket);
        assertFalse(ScanGo.visible(view, R.id.basket_empty_text));
        List<View> rows = StandIn.rows((ListView) view.findViewById(R.id.listView));
        assertEquals(2, rows.size());
        assertEquals("Frische Vollmilch", StandIn.text(rows.get(0), R.id.brand));
        assertEquals("2 x 1,09 €", StandIn.text(rows.get(0), R.id.quantity));
        // Milk: 2 x 1.09 = 2.18, with no deposit line.
        assertEquals("2,18 €", StandIn.text(rows.get(0), R.id.pos_sum));
        assertFalse(ScanGo.visible(rows.get(0), R.id.pos_deposit));
        assertEquals("1,47 €", StandIn.text(rows.get(1), R.id.pos_sum));
        assertEquals("zzgl. Pfand 0,75 €", StandIn.text(rows.get(1), R.id.pos_deposit));

        assertEquals("davon Pfand", StandIn.text(view, R.id.deposit_sum_text));
        assertEquals("0,75 €", StandIn.text(view, R.id.deposit_sum));
        assertEquals("Summe", StandIn.text(view, R.id.total_text));
        // Total 2.18 + 1.47 + 0.75 = 4.40, so the deposit counts toward the sum.
        assertEquals("4,40 €", StandIn.text(view, R.id.total_sum));
        assertTrue(ScanGo.visible(view, R.id.add_item));
        assertTrue(StandIn.menu(basket).findItem(R.id.action_checkout).isVisible());

        // a row's delete button takes the article out and the sums follow
        rows.get(0).findViewById(R.id.delete).performClick();
        assertEquals(1, DataManager.getBasketItemModelCount());
        // Without the milk, 1.47 + 0.75 = 2.22.
        assertEquals("2,22 €", StandIn.text(view, R.id.total_sum));
    }

    @Test
    public void aFullBasketTakesNoMoreArticles() {
        // The limit is set before loadConfig so the basket reads it.
        server.standIn.setKey("config/75-ScanGo.json", "BasketMaxItems", 2);
        server.standIn.loadConfig();
        ScanGo.addToBasket(ScanGo.MILK_EAN, "100001", "Frische Vollmilch", 1.09, 1);
        // Two articles reach the limit of 2.
        ScanGo.addToBasket("4001234500018", "100002", "Mineralwasser", 0.49, 1);

        View view = ScanGo.basketView(ScanGo.openBasket());
        assertTrue(ScanGo.visible(view, R.id.full_busket_message));
        assertEquals("Ihr Einkaufskorb ist voll. Bitte gehen Sie zur Kasse.", StandIn.text(view, R.id.full_busket_message));
        // Once the basket is full, the add button is hidden.
        assertFalse(ScanGo.visible(view, R.id.add_item));
    }

    @Test
    public void aBasketUntouchedLongerThanItsTimeoutIsEmptied() {
        server.standIn.loadConfig();
        ScanGo.addToBasket(ScanGo.MILK_EAN, "100001", "Frische Vollmilch", 1.09, 1);
        long hour = 60 * 60 * 1000L;

        // 11 of 12 hours: the basket stays
        ScanGoPrefs.getInstance().edit().setLastActive(System.currentTimeMillis() - 11 * hour).apply();
        ScanGo.openBasket();
        assertEquals(1, DataManager.getBasketItemModelCount());
        StandIn.close();

        // 13 hours is past the 12-hour timeout, so this open empties the basket.
        ScanGoPrefs.getInstance().edit().setLastActive(System.currentTimeMillis() - 13 * hour).apply();
        View view = ScanGo.basketView(ScanGo.openBasket());
        assertEquals(0, DataManager.getBasketItemModelCount());
        assertTrue(ScanGo.visible(view, R.id.basket_empty_text));
    }
}
