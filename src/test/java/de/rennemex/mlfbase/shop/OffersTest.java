/*
 * Tests of the offers screen opened from its "Angebote" dashboard tile. setUp loads the config and
 * the Offers module, checks that the tile leads to OffersActivity, opens it and keeps the list
 * inside its HeaderListView. view builds a row through the adapter, and describe turns a row into
 * its first text and a header into "group / subgroup". reopenWith edits the cached offers and
 * opens the screen again, and shown lists every position. The tests cover section order and
 * filtering, row texts and prices, the "+" to the shopping list and the limit on checked entries.
 */
package de.rennemex.mlfbase.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.google.gson.JsonArray;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.offers.OffersActivity;
import de.rennemex.mlfbase.types.Feature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The offers screen from its dashboard tile, and its "+" to the shopping list. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    private StandIn standIn;
    /**
     * reopenWith replaces this list with the one of the newly opened screen.
     */
    private ListView list;

    @Before
    public void setUp() {
        standIn = StandIn.start();
        standIn.loadConfig();
        StandIn.loadModule(Feature.Offers, "Angebote");

        Intent intent = StandIn.openTile("Angebote");
        assertEquals(OffersActivity.class.getName(), intent.getComponent().getClassName());
        OffersActivity activity = StandIn.open(OffersActivity.class, intent);
        list = ((HeaderListView) activity.findViewById(R.id.list)).getListView();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private View view(int position) {
        // getView is given no view to reuse, so each call builds a new row from the adapter's
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // A hidden text gives null, unlike a visible empty one, which gives "".
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /** A header as "group 1 / group 2" or "group 2", a row by its first text. */
    private String describe(int position) {
        View view = view(position);
        // Only offer rows have textItem1; anything else is read as a header.
        if (view.findViewById(R.id.textItem1) != null) {
            return text(view, R.id.textItem1);
        }
        TextView subTitle = view.findViewById(android.R.id.text2);
        // A header with a second line becomes "group / subgroup", an empty subgroup gives
        // "Getränke / ", and a header without one gives only its text, as "Aktion".
        return text(view, android.R.id.text1) + (subTitle != null ? " / " + subTitle.getText() : "");
    }

    /** Changes the cached offers (in the order of articles/angebote.json) and opens the screen again. */
    private void reopenWith(Consumer<JsonArray> change) {
        // The offers are changed by their index in the cached array.
        Shop.changeCached("Angebote", Feature.Offers, change);
        OffersActivity activity = StandIn.open(OffersActivity.class, StandIn.openTile("Angebote"));
        list = ((HeaderListView) activity.findViewById(R.id.list)).getListView();
    }

    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(describe(i));
        }
        return shown;
    }

    @Test
    public void subGroupsOfOneNameInTwoGroupsAndAnEmptySubGroupKeepTheirOffers() {
        reopenWith(offers -> {
            offers.get(0).getAsJsonObject().addProperty("Warengruppe", "");
            offers.get(1).getAsJsonObject().addProperty("Warengruppe", "Aktion");
            offers.get(5).getAsJsonObject().addProperty("Warengruppe", "Aktion");
            // An earlier start date makes offer 5, the coffee, valid, so it now shows under its
            // own "Aktion" header in Getränke.
            offers.get(5).getAsJsonObject().addProperty("GueltigAb", "01.01.2020");
        });
        assertEquals(Arrays.asList("Obst & Gemüse / Obst", "Äpfel Elstar", "Bananen", "Aktion", "Speisekartoffeln festkochend",
                "Getränke / ", "Apfelschorle", "Aktion", "Kaffee Crema, ganze Bohne"), shown());
    }

    @Test
    public void aLaterSubGroupWithoutNameGetsAnEmptyHeader() {
        reopenWith(offers -> {
            offers.get(1).getAsJsonObject().remove("Warengruppe");
            offers.get(4).getAsJsonObject().remove("Warengruppe");
        });
        // With the subgroup of offers 1 and 4 removed, the Gemüse header is gone, and Bananen and
        // the potatoes share a header with empty text.
        assertEquals(Arrays.asList("Obst & Gemüse / Obst", "Äpfel Elstar", "", "Bananen", "Speisekartoffeln festkochend",
                "Getränke / Wasser & Saft", "Apfelschorle"), shown());
    }

    @Test
    public void tileShowsTheValidOffersInSortedSectionsWithTheirTextsAndPrices() {
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(describe(i));
        }
        // The expired orange juice and the coffee of a future week are not listed.
        assertEquals(Arrays.asList("Obst & Gemüse / Obst", "Äpfel Elstar", "Bananen", "Gemüse",
                "Speisekartoffeln festkochend", "Getränke / Wasser & Saft", "Apfelschorle"), shown);

        View apples = view(1);
        assertEquals("Aus der Region", text(apples, R.id.textItem2));
        assertEquals("1-kg-Beutel", text(apples, R.id.textItem3));
        assertEquals("1 kg = 1,99 €", text(apples, R.id.textItem4));
        assertNull("no deposit, no deposit line", text(apples, R.id.textItem5));
        assertEquals("-20 %", text(apples, R.id.offerItemRowDiscount));
        assertEquals("1,99 €", text(apples, R.id.offerItemRowPrice));
        TextView oldPrice = apples.findViewById(R.id.offerItemRowPrice2);
        assertEquals("2,49 €", oldPrice.getText().toString());
        // The old price is struck through by its paint flag.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, apples.findViewById(R.id.plusbox).getVisibility());

        assertEquals("zzgl. 0,25 € Pfand", text(view(6), R.id.textItem5));
        // The potatoes show a discount field that is visible but empty.
        assertEquals("", text(view(4), R.id.offerItemRowDiscount));
    }

    @Test
    public void plusPutsTheOfferOnTheShoppingListConfirmsAndASecondTapRaisesTheQuantity() {
        view(1).findViewById(R.id.plusbox).performClick();
        // idle lets the confirmation dialog be shown before it is read.
        StandIn.idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Das Angebot steht jetzt auf Ihrem Einkaufszettel.", shadowOf(dialog).getMessage().toString());

        ShoppingListV2Model entry = Shop.entry("Äpfel Elstar");
        assertEquals("1", entry.getQuantity());
        assertEquals(Feature.Offers.name(), entry.getOrigin());
        assertEquals("Angebote", entry.getOriginFeatureName());
        // The article GUID joins the offer's GUID and its name with "###".
        assertEquals("a1000000-0001-4c2e-8f00-000000000001###Äpfel Elstar", entry.getArticleGuid());
        assertEquals(Boolean.FALSE, entry.getChecked());

        // A second tap on the same offer raises the quantity to "2" instead of adding a second
        // entry.
        view(1).findViewById(R.id.plusbox).performClick();
        assertEquals(1, Shop.shoppingList().size());
        assertEquals("2", Shop.entry("Äpfel Elstar").getQuantity());
    }

    @Test
    public void atTheCheckedMaximumTheOldestCheckedEntryMakesRoomForAnOffer() {
        // Five checked entries stamped 1000 to 5000 and one open entry stamped 500.
        for (int i = 1; i <= 5; i++) {
            Shop.addEntry("Erledigt " + i, "1", true, 1000L * i);
        }
        Shop.addEntry("Offen", "1", false, 500L);

        view(2).findViewById(R.id.plusbox).performClick();

        // Only checked entries make room: "Erledigt 1" at 1000 goes although "Offen" at 500 is
        // older, so 5 + 1 − 1 + 1 leaves 6 entries.
        assertNull(Shop.entry("Erledigt 1"));
        assertNotNull(Shop.entry("Erledigt 2"));
        assertNotNull(Shop.entry("Offen"));
        assertNotNull(Shop.entry("Bananen"));
        assertEquals(6, Shop.shoppingList().size());
    }
}
