/*
 * Shared helpers that walk the scan & go screens the way the app opens them and assert each
 * hand-over on the way. Each screen is started with StandIn.open on the intent the previous screen
 * started, so openTile, openBasket and tapAdd form a chain from the dashboard tile to the article
 * scanner. Codes enter through StandInCamera.show, and results travel back through the finished
 * activity's result code and result intent. Several helpers reset ShadowAlertDialog before acting,
 * so a later getLatestAlertDialog call sees only a dialog raised by that action.
 */
package de.rennemex.mlfbase.scango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.scango.ArticleScannerActivity;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;
import de.rennemex.mlfbase.features.scango.StartCodeScannerActivity;
import de.rennemex.mlfbase.features.scango.fragment.BasketFragment;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.standin.camera.StandInCamera;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Test support of the scan & go tests: the screens as the app opens them, codes through the stand-in camera. */
final class ScanGo {
    /**
     * The feature name every scan & go screen receives as CALLER_FEATURENAME; openTile and tapAdd
     * assert that it is passed on.
     */
    static final String FEATURE = "ScanGo";
    /** The start code of market 4711, with the secure id of stubs/data/config/75-ScanGo.json. */
    static final String START_CODE = "https://markt.example/scango?P=SC,1,MARKT-7F3A,4711";
    /** Articles of stubs/data/articles/scango.json. */
    static final String MILK_EAN = "4001234500001";
    /**
     * Another article of the same data, which ScanRulesTest expects to take no discount.
     */
    static final String WINE_EAN = "4001234500025";

    private ScanGo() {
    }

    /** A tap on the ScanGo dashboard tile: AccessControlHelper from an activity; returns the intent it started. */
    static Intent openTile() {
        Intent intent = StandIn.openTile(FEATURE);
        assertEquals(StartCodeScannerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FEATURE, intent.getStringExtra("CALLER_FEATURENAME"));
        return intent;
    }

    /**
     * Takes the next activity start from StandIn.nextStartedActivity and fails unless it targets
     * the given screen, so an unexpected start is caught where it happens.
     */
    static Intent nextStartedActivity(Class<? extends Activity> screen) {
        Intent intent = StandIn.nextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The basket from the tile, for a trip whose start code was scanned. */
    static BasketTabActivity openBasket() {
        // A stored market with no completed payment makes the start code screen finish at once and
        // hand over to the basket, as StartCodeTest shows, so no start code has to be scanned
        // here.
        ScanGoPrefs.getInstance().edit().setMarket("4711").apply();
        StartCodeScannerActivity startCode = StandIn.open(StartCodeScannerActivity.class, openTile());
        assertTrue(startCode.isFinishing());
        BasketTabActivity basket = StandIn.open(BasketTabActivity.class, nextStartedActivity(BasketTabActivity.class));
        // The basket fragment is attached and laid out after the activity opens, so without this
        // wait tapAdd could find no fragment view.
        StandIn.awaitMain(() -> basketFragment(basket) != null && basketFragment(basket).getView() != null);
        return basket;
    }

    static BasketFragment basketFragment(FragmentActivity activity) {
        return fragment(activity, BasketFragment.class);
    }

    /**
     * Returns the first attached fragment of the given type, or null when none is attached yet;
     * basketView would then fail with a NullPointerException.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static View basketView(FragmentActivity activity) {
        return basketFragment(activity).getView();
    }

    /** Opens the article scanner with the basket's "+" button; returns the intent it started. */
    static Intent tapAdd(BasketTabActivity basket) {
        basketView(basket).findViewById(R.id.add_item).performClick();
        Intent intent = nextStartedActivity(ArticleScannerActivity.class);
        assertEquals(FEATURE, intent.getStringExtra("CALLER_FEATURENAME"));
        return intent;
    }

    /** Holds the code in front of the scanner's camera; waits until the scanner closes or shows a dialog. */
    static void show(Activity scanner, String code) {
        // Clearing the dialog record first makes the wait below end only on a dialog raised by
        // this code, not on one still recorded from before.
        ShadowAlertDialog.reset();
        StandInCamera.show(code);
        // Either outcome ends the wait: a finishing scanner means the code was taken, and a dialog
        // means it was refused or needs an answer. The discount test, whose code leads to neither,
        // calls StandInCamera.show directly.
        StandIn.awaitMain(() -> scanner.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** Opens the article scanner as the basket does. */
    static ArticleScannerActivity openScanner() {
        Intent intent = new Intent(StandIn.app(), ArticleScannerActivity.class);
        intent.putExtra("CALLER_FEATURENAME", FEATURE);
        return StandIn.open(ArticleScannerActivity.class, intent);
    }

    /** Opens the article scanner as the basket does and scans the code. */
    static ArticleScannerActivity scan(String code) {
        ArticleScannerActivity scanner = openScanner();
        show(scanner, code);
        return scanner;
    }

    /** The articles a finished scanner returned. */
    @SuppressWarnings("unchecked")
    static List<BasketItem> scannedArticles(Activity scanner) {
        // Both checks run before the cast, so a scanner that is still open or was cancelled fails
        // here rather than with a null list.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return (List<BasketItem>) shadowOf(scanner).getResultIntent().getSerializableExtra("SCANGO_SCANNED_ARTICLES");
    }

    /** Hands the result of a finished screen to the one that started it. */
    static void returnResult(Activity caller, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        // Robolectric only records the result on the finished activity; this passes the recorded
        // code and intent into the caller's onActivityResult, and the idle lets the caller's
        // reaction complete.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        StandIn.idle();
    }

    static void confirmDialog() {
        // Needs a dialog to be showing: with none, getLatestAlertDialog gives null and this
        // throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
    }

    static void select(Activity activity, Menu menu, int itemId) {
        // Goes through onMenuItemSelected with the options panel id, the same entry a menu tap
        // uses, so the activity's own menu handling runs.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
    }

    static boolean visible(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Puts an article into the basket as the basket screen does after a scan. */
    static BasketItem addToBasket(String scannedCode, String articleNumber, String brand, double price, int quantity) {
        // DataManager.createBasketItem supplies the new item, and the fields set below are the
        // ones a scan result fills in before the item is stored.
        BasketItem item = DataManager.createBasketItem();
        item.setFeatureName(FEATURE);
        item.setScannedCode(scannedCode);
        item.setArticleNumber(articleNumber);
        item.setBrandName(brand);
        item.setRetailPrice(price);
        item.setQuantity(quantity);
        DataManager.addToBasketOrUpdateQuantity(item);
        return item;
    }
}
