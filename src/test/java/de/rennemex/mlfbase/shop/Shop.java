/*
 * Reads and writes the app's stores for the shop tests. It reaches the shopping-list table through
 * App's DAO session, and a module's cached JSON through CacheUtil. All writes go straight to the
 * database, so an activity that is already open sees them only when it reloads or is refreshed.
 */
package de.rennemex.mlfbase.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;

import java.util.List;
import java.util.function.Consumer;

/** Test support of the offers, recipes and shopping-list tests: the entries of the shopping list. */
final class Shop {

    private Shop() {
    }

    /** All entries of the shopping list, in insertion order. */
    static List<ShoppingListV2Model> shoppingList() {
        return App.getInstance().getDaoSession().getShoppingListV2ModelDao().loadAll();
    }

    /**
     * Scans a freshly loaded list on every call and returns the first entry with exactly that
     * name, or null.
     */
    static ShoppingListV2Model entry(String itemName) {
        for (ShoppingListV2Model item : shoppingList()) {
            if (itemName.equals(item.getItemName())) {
                return item;
            }
        }
        return null;
    }

    /** Changes the cached articles of a module (in the order of its data file). */
    static void changeCached(String module, Feature type, Consumer<JsonArray> change) {
        CacheModel cache = CacheUtil.findCacheModel(module, type.name());
        JsonObject data = JsonParser.parseString(cache.getValue()).getAsJsonObject();
        // The consumer changes the array in place. Only its edits to "articles" are written back.
        change.accept(data.getAsJsonArray("articles"));
        cache.setValue(data.toString());
        // Storing the changed row makes the next reader of the module's cache get the edited JSON.
        App.getInstance().getDaoSession().getCacheModelDao().update(cache);
    }

    /** Puts an entry on the shopping list, as the list's writers store them. */
    static ShoppingListV2Model addEntry(String itemName, String quantity, boolean checked, long timestamp) {
        ShoppingListV2Model item = new ShoppingListV2Model();
        // The guid is made from the name, so "Milch" gets "test-Milch", and entries with different
        // names never share a guid.
        item.setArticleGuid("test-" + itemName);
        item.setItemName(itemName);
        item.setQuantity(quantity);
        item.setChecked(checked);
        item.setTimestamp(timestamp);
        App.getInstance().getDaoSession().getShoppingListV2ModelDao().insert(item);
        return item;
    }
}
