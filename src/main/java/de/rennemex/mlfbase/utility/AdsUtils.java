/*
 * Keeps the display rotation of an Ads module in the AdvertisingModel table, read and written
 * through the app's DAO session.
 */
package de.rennemex.mlfbase.utility;

import de.rennemex.mlfbase.AdvertisingModel;
import de.rennemex.mlfbase.AdvertisingModelDao;
import de.rennemex.mlfbase.App;

import java.util.List;

/**
 * Rotation state of the ads of an Ads module, one AdvertisingModel row per article.
 */
public class AdsUtils {

    /**
     * Records that the article was just shown: it is the feature's last displayed article and is
     * not due again before pauseInMin minutes have passed.
     */
    public static void updateAdvertisingModel(String featureName, String articleNumber, int pauseInMin) {
        AdvertisingModelDao dao = App.getInstance().getDaoSession().getAdvertisingModelDao();
        // Only rows of this feature take part, so other features' ads keep their state.
        List<AdvertisingModel> models = dao.queryBuilder()
                .where(AdvertisingModelDao.Properties.FeatureName.eq(featureName))
                .list();
        for (AdvertisingModel model : models) {
            // Exactly the rows with this article number become last displayed, and all others are
            // cleared; a row with a null number never matches.
            boolean shown = model.getArticleNumber() != null && model.getArticleNumber().equals(articleNumber);
            model.setIsLastDisplayed(shown);
            if (shown) {
                // The long multiplier keeps the sum from overflowing an int: a 5-minute pause sets
                // now plus 300000 ms.
                model.setNextDisplay(System.currentTimeMillis() + pauseInMin * 60000L);
            }
        }
        // All rows are written in one transaction. With no matching row, the feature is left with
        // no last displayed ad.
        dao.updateInTx(models);
    }
}
