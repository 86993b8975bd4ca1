/*
 * Shared queries on the ShoppingListV2Model table through the App's DaoSession: a lookup by
 * article guid, a check of the checked-entry count against the module's limit, and removal of the
 * oldest checked entry. Callers that find the limit reached can free one slot with
 * deleteOldestCheckedItem.
 */
package de.rennemex.mlfbase.utility.shopping_list;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;
import de.rennemex.mlfbase.utility.config.ShoppingListConfig;

import java.util.List;

/**
 * The rules of the shopping list (ShoppingListV2Model) that its writers share. The checked
 * maximum is the CheckedMaxCount of the module the helper is built for.
 */
public class ShoppingListHelper {
    private final ShoppingListConfig config;

    public ShoppingListHelper(String featureName) {
        config = new ShoppingListConfig(featureName);
    }

    /**
     * The first entry with this article guid, or null.
     */
    public static ShoppingListV2Model getShoppingListItemByArticleGuid(String articleGuid) {
        List<ShoppingListV2Model> items = getDao().queryBuilder()
                .where(ShoppingListV2ModelDao.Properties.ArticleGuid.eq(articleGuid))
                .list();
        // When several rows share the guid, the first the query returns wins; the query sets no
        // order.
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * True when the list holds CheckedMaxCount or more checked entries, so one must go before
     * another is checked or added.
     */
    public boolean isCheckedMaxCountAchieved() {
        // Counted in the database; e.g. with CheckedMaxCount 10, ten checked rows give true, and a
        // limit of 0 is always reached.
        return getDao().queryBuilder()
                .where(ShoppingListV2ModelDao.Properties.Checked.eq(true))
                .count() >= config.getCheckedMaxCount();
    }

    /**
     * Deletes the checked entry with the oldest timestamp, if there is one.
     */
    public void deleteOldestCheckedItem() {
        // Ascending timestamp with limit 1 fetches just the checked row with the smallest
        // timestamp.
        List<ShoppingListV2Model> items = getDao().queryBuilder()
                .where(ShoppingListV2ModelDao.Properties.Checked.eq(true))
                .orderAsc(ShoppingListV2ModelDao.Properties.Timestamp)
                .limit(1)
                .list();
        if (!items.isEmpty()) {
            getDao().delete(items.get(0));
        }
    }

    private static ShoppingListV2ModelDao getDao() {
        return App.getInstance().getDaoSession().getShoppingListV2ModelDao();
    }
}
