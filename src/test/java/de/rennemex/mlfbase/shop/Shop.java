package de.rennemex.mlfbase.shop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support of the offers, recipes and shopping-list tests. */
final class Shop {

    private Shop() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A dashboard tile tap: AccessControlHelper from an activity; returns the intent it started. */
    static Intent openTile(String featureName) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new AccessControlHelper().startActivityWithCheckedAccess(host, featureName);
        return nextStartedActivity();
    }

    static Intent nextStartedActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Loads a module's data from the stand-in server through the data service, as the app does. */
    static void loadModule(Feature type, String name) {
        Intent intent = new Intent(app(), PEDataService.class);
        intent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        intent.putExtra("MODULENAME", name);
        intent.putExtra("MODULETYPE", type.name());
        ServiceController<PEDataService> service = Robolectric.buildService(PEDataService.class, intent).create().startCommand(0, 1);
        awaitMain(() -> CacheUtil.getFeatureOrNull(type, name) != null);
        service.destroy();
    }

    /** Runs the main looper until the condition holds (work of other threads posts to it). */
    static void awaitMain(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All entries of the shopping list, in insertion order. */
    static List<ShoppingListV2Model> shoppingList() {
        return App.getInstance().getDaoSession().getShoppingListV2ModelDao().loadAll();
    }

    static ShoppingListV2Model entry(String itemName) {
        for (ShoppingListV2Model item : shoppingList()) {
            if (itemName.equals(item.getItemName())) {
                return item;
            }
        }
        return null;
    }

    /** Puts an entry on the shopping list, as the list's writers store them. */
    static ShoppingListV2Model addEntry(String itemName, String quantity, boolean checked, long timestamp) {
        ShoppingListV2Model item = new ShoppingListV2Model();
        item.setArticleGuid("test-" + itemName);
        item.setItemName(itemName);
        item.setQuantity(quantity);
        item.setChecked(checked);
        item.setTimestamp(timestamp);
        App.getInstance().getDaoSession().getShoppingListV2ModelDao().insert(item);
        return item;
    }
}
