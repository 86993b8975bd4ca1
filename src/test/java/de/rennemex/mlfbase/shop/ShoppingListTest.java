/*
 * Drives the shopping-list module under Robolectric. setUp stores four entries through Shop, two
 * open and two checked, with rising timestamps, then opens the "Einkaufszettel" tile. The tests
 * read the list as shown through its adapter. They click row buttons and the change dialog, type
 * into the search field, and scan codes through ShoppingListScannerActivity with StandInCamera.
 * Results are checked in both the stored rows (via Shop) and the shown order. ChangeCounter counts
 * the bus's change events, and globalLayoutListeners counts keyboard watchers through a framework
 * field read by reflection.
 */
package de.rennemex.mlfbase.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ShoppingListChangeEvent;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListFragmentActivity;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListScannerActivity;
import de.rennemex.mlfbase.features.shopping_list.adapter.ShoppingListListAdapter;
import de.rennemex.mlfbase.features.shopping_list.fragment.ShoppingListFragment;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.standin.camera.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shopping list from its dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {
    /** An article of stubs/data/articles/scango.json, which the list's article service answers. */
    private static final String MILK_EAN = "4001234500001";

    private StandIn standIn;
    private ShoppingListFragmentActivity activity;

    /** Counts the change events of the bus. */
    public static class ChangeCounter {
        /**
         * Otto delivers on the posting thread, so the count is current as soon as a click returns.
         */
        int count;

        @Subscribe
        public void changed(ShoppingListChangeEvent event) {
            count++;
        }
    }

    @Before
    public void setUp() {
        standIn = StandIn.start();
        standIn.loadConfig();
        // Timestamps 1000 to 4000 fix the order: open entries show as Milch, Eier, and checked
        // ones newest first, as Käse, Brot.
        Shop.addEntry("Milch", "1", false, 1000L);
        Shop.addEntry("Brot", "", true, 2000L);
        Shop.addEntry("Eier", "10", false, 3000L);
        Shop.addEntry("Käse", "", true, 4000L);

        Intent intent = StandIn.openTile("Einkaufszettel");
        assertEquals(ShoppingListFragmentActivity.class.getName(), intent.getComponent().getClassName());
        activity = StandIn.open(ShoppingListFragmentActivity.class, intent);
        StandIn.idle();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private ListView list() {
        return activity.findViewById(R.id.shoppinglist);
    }

    private View row(int position) {
        // Builds a new row view each time. Clicking it runs the listeners the adapter set in
        // getView, without any layout pass.
        return list().getAdapter().getView(position, null, list());
    }

    /** The rows as shown: an entry by its text, the caption as "[caption]". */
    private List<String> shown() {
        ListAdapter adapter = list().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = row(i);
            TextView name = view.findViewById(R.id.name);
            // The one row without a name view is the caption, a plain TextView, recorded as
            // "[Erledigt]".
            rows.add(name != null ? name.getText().toString() : "[" + ((TextView) view).getText() + "]");
        }
        return rows;
    }

    private AlertDialog openChangeDialog(int position) {
        // Clicking the row opens the change dialog. It is fetched as the latest alert dialog once
        // the looper is idle.
        row(position).performClick();
        StandIn.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Scans a code with the list's scanner; returns the scanner. */
    private Activity scan(String code) {
        activity.findViewById(R.id.scanner).performClick();
        Intent intent = StandIn.nextStartedActivity();
        assertEquals(ShoppingListScannerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Einkaufszettel", intent.getStringExtra("CALLER_FEATURENAME"));
        Activity scanner = StandIn.open(ShoppingListScannerActivity.class, intent);

        // Hands the code to the camera, then waits on the main thread until the scanner either
        // finishes with a result or shows an error dialog.
        StandInCamera.show(code);
        StandIn.awaitMain(() -> scanner.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (scanner.isFinishing()) {
            // Only a finished scanner's result is passed back to the list. This is the path by
            // which a scanned article is added; after an error dialog nothing is returned.
            shadowOf(activity).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        }
        return scanner;
    }

    private static int globalLayoutListeners(ViewTreeObserver observer) {
        // The framework's listener field stays null until the first listener is added, which
        // counts as 0.
        Object listeners = ReflectionHelpers.getField(observer, "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    @Test
    public void aNewViewOfTheListLeavesNoKeyboardWatcherOfTheOldOne() {
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        int watchers = globalLayoutListeners(observer);
        ShoppingListFragment fragment = (ShoppingListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);

        // Detaching and attaching rebuilds the fragment's view. An equal count shows that the old
        // view's watcher was removed when the new view added its own.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(watchers, globalLayoutListeners(observer));
    }

    @Test
    public void tileShowsTheOpenEntriesThenTheCaptionThenTheCheckedOnes() {
        assertEquals(Arrays.asList("Milch", "Eier", "[Erledigt]", "Käse", "Brot"), shown());
        assertEquals("10", ((TextView) row(1).findViewById(R.id.quantity)).getText().toString());
    }

    @Test
    public void typingAndDoneAddsAnOpenEntry() {
        // The search view's inner text field is found by its framework id name.
        EditText input = activity.findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null, null));
        input.setText("Butter");
        // Done adds the text as an open entry, after the open entries already there and before the
        // caption.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);

        ShoppingListV2Model butter = Shop.entry("Butter");
        assertNotNull(butter);
        assertEquals(Boolean.FALSE, butter.getChecked());
        assertEquals(Arrays.asList("Milch", "Eier", "Butter", "[Erledigt]", "Käse", "Brot"), shown());
    }

    @Test
    public void theButtonChecksAndUnchecksAnEntryAndPostsTheChange() {
        ChangeCounter changes = new ChangeCounter();
        BusProvider.getInstance().register(changes);
        try {
            // Checking moves Milch below the caption, to the top of the checked part. Unchecking
            // it from row 2 moves it back to the end of the open part.
            row(0).findViewById(R.id.check).performClick();
            assertEquals(Boolean.TRUE, Shop.entry("Milch").getChecked());
            assertEquals(Arrays.asList("Eier", "[Erledigt]", "Milch", "Käse", "Brot"), shown());

            row(2).findViewById(R.id.check).performClick();
            assertEquals(Boolean.FALSE, Shop.entry("Milch").getChecked());
            assertEquals(Arrays.asList("Eier", "Milch", "[Erledigt]", "Käse", "Brot"), shown());
            // Two clicks make exactly two change events.
            assertEquals(2, changes.count);
        } finally {
            BusProvider.getInstance().unregister(changes);
        }
    }

    @Test
    public void theDialogChangesTextAndQuantityAndDeletesACheckedEntry() {
        AlertDialog dialog = openChangeDialog(0);
        EditText name = dialog.findViewById(R.id.name);
        EditText quantity = dialog.findViewById(R.id.quantity);
        assertEquals("Milch", name.getText().toString());
        name.setText("Vollmilch");
        quantity.setText("2 l");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Renaming replaces the name, so no "Milch" entry is left.
        assertNull(Shop.entry("Milch"));
        assertEquals("2 l", Shop.entry("Vollmilch").getQuantity());
        assertEquals(Arrays.asList("Vollmilch", "Eier", "[Erledigt]", "Käse", "Brot"), shown());

        // Row 4 is now Brot, a checked entry. The neutral button deletes it.
        openChangeDialog(4).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNull(Shop.entry("Brot"));
        assertEquals(Arrays.asList("Vollmilch", "Eier", "[Erledigt]", "Käse"), shown());
    }

    @Test
    public void aScannedArticleIsAddedAndAScanOfItAgainRaisesItsQuantity() {
        // MILK_EAN resolves to "Frische Vollmilch". The entry keeps the code and takes
        // Barcode_Poster as its origin.
        scan(MILK_EAN);
        ShoppingListV2Model milk = Shop.entry("Frische Vollmilch");
        assertNotNull(milk);
        assertEquals(MILK_EAN, milk.getEanNumber());
        assertEquals(Feature.Barcode_Poster.name(), milk.getOrigin());
        assertEquals("1", milk.getQuantity());

        scan(MILK_EAN);
        // A second scan of the same code raises the quantity from "1" to "2" instead of adding a
        // row, so 4 + 1 = 5 entries.
        assertEquals("2", Shop.entry("Frische Vollmilch").getQuantity());
        assertEquals(5, Shop.shoppingList().size());
    }

    @Test
    public void anUnknownCodeShowsTheScanErrorAndReturnsNothing() {
        Activity scanner = scan("4000000000006");

        // An unknown code leaves the scanner open on its error, and the 4 stored entries stay
        // unchanged.
        assertFalse(scanner.isFinishing());
        assertEquals("Diesen Artikel kennen wir leider nicht.", StandIn.latestDialogMessage());
        assertEquals(4, Shop.shoppingList().size());
    }

    @Test
    public void checkingAtTheCheckedMaximumDeletesTheOldestCheckedEntry() {
        // With these, 5 entries are checked. Äpfel, at 500, is the oldest of them.
        Shop.addEntry("Äpfel", "", true, 500L);
        Shop.addEntry("Saft", "", true, 5000L);
        Shop.addEntry("Mehl", "", true, 6000L);
        ((ShoppingListListAdapter) list().getAdapter()).refreshListView();

        row(0).findViewById(R.id.check).performClick();

        assertNull(Shop.entry("Äpfel"));
        assertEquals(Boolean.TRUE, Shop.entry("Milch").getChecked());
        assertTrue(Shop.entry("Brot").getChecked());
        // Checking Milch would make 6 checked, so Äpfel, the oldest, is deleted, and Brot at 2000
        // stays. The checked part is newest first, with the just-checked Milch on top.
        assertEquals(Arrays.asList("Eier", "[Erledigt]", "Milch", "Mehl", "Saft", "Käse", "Brot"), shown());
    }
}
