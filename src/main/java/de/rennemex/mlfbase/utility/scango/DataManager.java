/*
 * Maps article JSON into BasketItem objects and keeps the stored basket up to date. The JSON field
 * names come from a ScanGoConfig built for the feature name. Basket rows live in the app's DAO
 * session and are found by article number together with discount percent, so one article with two
 * different discounts gives two rows. addToBasketOrUpdateQuantity looks for an existing row first
 * and then inserts or updates. A successful insert records the last-active time in ScanGoPrefs,
 * and isBasketExpired later compares that time with the configured timeout. DAO failures are
 * caught and come back as null, zero, false, an empty list or no effect.
 */
package de.rennemex.mlfbase.utility.scango;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BasketItemModel;
import de.rennemex.mlfbase.BasketItemModelDao;
import de.rennemex.mlfbase.utility.ImageCacheUtils;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    private ScanGoConfig config;
    private String featureName;

    private long MILLIS_IN_ONE_MINUTE = 60 * 1000;
    private long MILLIS_IN_ONE_HOUR = MILLIS_IN_ONE_MINUTE * 60;

    /**
     * Read once when the object is built; on test devices it shortens the basket timeout to one
     * minute.
     */
    private boolean isTest = App.preferences.getBoolean(App.TestDeviceEnabledKey, false);

    public DataManager(String featureName) {
        this.featureName = featureName;
        config = new ScanGoConfig(featureName);
    }

    /**
     * Only a value made of digits alone and between 1 and 99 counts; for example "18" gives true,
     * while "0", "100", "-5" and "18a" give false, and the digit check runs before the integer
     * parse so the parse cannot fail.
     */
    public boolean shouldCheckRequiredAge(JsonObject article) {
        String requiredAge = JsonUtils.getString(article, config.getRequiredAgeField());
        return !TextUtils.isEmpty(requiredAge) && TextUtils.isDigitsOnly(requiredAge)
                && Integer.valueOf(requiredAge) >= 1 && Integer.valueOf(requiredAge) <= 99;
    }

    /**
     * A null or empty field defaults to discountable; any other value must be exactly "1".
     */
    public boolean isDiscountable(JsonObject article) {
        String discountable = JsonUtils.getString(article, config.getDiscountableField());
        return TextUtils.isEmpty(discountable)/* default */ || discountable.equals("1");
    }

    /**
     * Only the flag values "1" and "2" mean the article carries a deposit; empty or any other
     * value means none.
     */
    public boolean hasDeposit(JsonObject article) {
        String depositFlag = JsonUtils.getString(article, config.getArtDepositFlagField());
        return !TextUtils.isEmpty(depositFlag) && (depositFlag.equals("1") || depositFlag.equals("2"));
    }

    /**
     * Builds one item per array element, in array order; getAsJsonObject throws for an element
     * that is not a JSON object.
     */
    public List<BasketItem> mapToBasketItemModels(JsonArray articles) {
        List<BasketItem> basketItems = new ArrayList<>();

        for (JsonElement article : articles)
            basketItems.add(mapToBasketItemModel(article));

        return basketItems;
    }

    /**
     * Quantity, discounts and deposit start at zero here, and any parse that fails leaves those
     * defaults in place.
     */
    public BasketItem mapToBasketItemModel(JsonElement element) {
        BasketItem basketItem = new BasketItem();
        JsonObject article = element.getAsJsonObject();


        //region set fields
        basketItem.setArticleGuid(JsonUtils.getString(article, "ArticleGuid"));
        basketItem.setArticleNumber(JsonUtils.getString(article, "ArticleNumber"));
        basketItem.setFeatureName(featureName);

        basketItem.setBrandName(JsonUtils.getString(article, config.getArtBrandField()));
        basketItem.setLongDescription(JsonUtils.getString(article, config.getArtDescriptionField()));
        basketItem.setQuantity(0);
        basketItem.setBasePriceDescription(JsonUtils.getString(article, config.getArtBasePriceTextField()));
        basketItem.setPackingUnit(JsonUtils.getString(article, config.getArtUnitTextField()));

        basketItem.setDepositFlag(hasDeposit(article));
        basketItem.setDepositPrice(0.0);

        if (basketItem.getDepositFlag()) {
            String depositPrice = JsonUtils.getString(article, config.getArtDepositPriceField());

            try {
                // A comma is swapped for a dot so "0,25" parses as 0.25; any exception, including
                // an unparsable value, keeps the 0.0 deposit set above.
                basketItem.setDepositPrice(Double.valueOf(depositPrice.replace(",", ".")));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The default is set before parsing so a missing or malformed price leaves the item at 0.0
        // rather than unset.
        basketItem.setRetailPrice(0.0);
        String retailPrice = JsonUtils.getString(article, config.getArtPriceField());

        try {
            basketItem.setRetailPrice(Double.valueOf(retailPrice.replace(",", ".")));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        basketItem.setRequiredAge("");
        basketItem.setIsAgeRequired(shouldCheckRequiredAge(article));

        // The age text is copied only once shouldCheckRequiredAge has accepted it, so requiredAge
        // is either "" or a number from 1 to 99.
        if (basketItem.getIsAgeRequired())
            basketItem.setRequiredAge(JsonUtils.getString(article, config.getRequiredAgeField()));

        basketItem.setDiscountPercent(0.0);
        basketItem.setDiscountPrice(0.0);

        basketItem.setIsDiscountable(isDiscountable(article));

        basketItem.setImageName(JsonUtils.getString(article, config.getArtImageField()));

        // The image URL is set only when an image name exists and always asks for a 600 by 600
        // image; otherwise imageUrl is not touched.
        if (!TextUtils.isEmpty(basketItem.getImageName()))
            basketItem.setImageUrl(
                    PEModulesUrlHelper.getImageUrlForPEImageService(
                            config.getImageService(), basketItem.getImageName(), 600, 600));
        //endregion

        return basketItem;
    }

    /**
     * Builds a blank item with empty strings instead of nulls, zeros for numbers, and discountable
     * set to true to match the default in isDiscountable.
     */
    public static BasketItem createBasketItem() {
        BasketItem basketItem = new BasketItem();

        basketItem.setArticleGuid("");
        basketItem.setArticleNumber("");
        basketItem.setFeatureName("");

        basketItem.setBrandName("");
        basketItem.setLongDescription("");
        basketItem.setGtin("");
        basketItem.setScannedCode("");
        basketItem.setQuantity(0);
        basketItem.setBasePriceDescription("");
        basketItem.setPackingUnit("");

        basketItem.setDepositFlag(false);
        basketItem.setDepositPrice(0.0);

        basketItem.setRetailPrice(0.0);

        basketItem.setRequiredAge("");
        basketItem.setIsAgeRequired(false);

        basketItem.setDiscountPercent(0.0);
        basketItem.setDiscountPrice(0.0);

        basketItem.setIsDiscountable(true);

        basketItem.setImageName("");
        basketItem.setImageUrl("");

        return basketItem;
    }

    /**
     * Both filters must match, and the discount percent is compared for exact equality; if nothing
     * matches, get(0) throws, the exception is caught, and null is returned.
     */
    public static BasketItemModel getBasketItemModel(String articleNumber, double percentDiscount) {
        BasketItemModel bItemModel = null;
        try {
            List<BasketItemModel> result = App.getInstance().getDaoSession().getBasketItemModelDao().queryBuilder().where(BasketItemModelDao.Properties.ArticleNumber.eq(articleNumber)).where(BasketItemModelDao.Properties.DiscountPercent.eq(percentDiscount)).list();
            bItemModel = result.get(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bItemModel;
    }

    public static int getBasketItemModelQuantity(String articleNumber, double percentDiscount) {
        BasketItemModel bItemModel = getBasketItemModel(articleNumber, percentDiscount);
        return bItemModel != null ? bItemModel.getQuantity() : 0;
    }

    public static boolean isBasketItemModelExist(String articleNumber, double percentDiscount) {
        BasketItemModel basketItemModel = getBasketItemModel(articleNumber, percentDiscount);
        return basketItemModel != null;
    }

    /**
     * Counts by loading every row; a query failure gives 0.
     */
    public static int getBasketItemModelCount() {
        int result = 0;
        try {
            List<BasketItemModel> list = getAllBasketItems();
            if (list != null) {
                result = list.size();
            }
        }
        catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Images are removed before the rows in the same try block, so if the image removal throws,
     * the rows stay.
     */
    public static void resetBasket() {
        try {
            new ImageCacheUtils().removeAllBasketImages();
            App.getInstance().getDaoSession().getBasketItemModelDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<BasketItemModel> getAllBasketItems() {
        try {
            return App.getInstance().getDaoSession().getBasketItemModelDao().queryBuilder().list();
        } catch (Exception e) {
            // On any query failure the caller gets an empty list, never null.
            return new ArrayList<>();
        }
    }

    /**
     * Holds the totals in currency units; totalSum already includes depositSum.
     */
    public static class Summary {
        public double totalSum;
        public double depositSum;

        public Summary() {
            totalSum = 0d;
            depositSum = 0d;
        }
    }

    /**
     * Adds deposit to each position's price; for example position prices 2.50 and 1.00 with
     * deposits 0.25 and 0.00 give totalSum 3.75 and depositSum 0.25, and a null list gives both as
     * zero.
     */
    public static Summary calculateTotalSum(List<BasketItem> basketItems) {
        Summary result = new Summary();

        if (basketItems == null) return result;

        for (BasketItem basketItem : basketItems) {
            result.depositSum += basketItem.getPosDepositPrice();
            result.totalSum += basketItem.getPosPrice() + basketItem.getPosDepositPrice();
        }

        return result;
    }

    /**
     * Rejects null and zero-quantity models; insertOrReplace overwrites a row with the same key,
     * and the last-active time is stamped only after the write succeeds.
     */
    public static boolean addToBasket(BasketItemModel bItemModel) {
        if (bItemModel != null && bItemModel.getQuantity() != 0) {
            try {
                App.getInstance().getDaoSession().getBasketItemModelDao().insertOrReplace(bItemModel);

                ScanGoPrefs.getInstance().edit().setLastActive(System.currentTimeMillis()).apply();

                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * New articles are mapped through Utils.mapToBasketModel and inserted; for existing ones the
     * stored quantity is replaced by the model's quantity, not added to it.
     */
    public static boolean addToBasketOrUpdateQuantity(BasketItem model) {
        if (getBasketItemModel(model.getArticleNumber(), model.getDiscountPercent()) == null)//not available in basket
            return addToBasket(Utils.mapToBasketModel(model));
        else
            return updateBasketItemQuantity(model.getArticleNumber(), model.getDiscountPercent(), model.getQuantity());//update quantity
    }

    public static void deleteBasketItem(String articleNumber, double percentDiscount) {
        try {
            BasketItemModel bItemModel = getBasketItemModel(articleNumber, percentDiscount);
            if (bItemModel != null) {
                App.getInstance().getDaoSession().getBasketItemModelDao().delete(bItemModel);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new quantity of 0 deletes the row, an unchanged quantity skips the write, and the result
     * is true whenever no exception occurs, including when no row matches.
     */
    public static boolean updateBasketItemQuantity(String articleNumber, double percentDiscount, int newQuantity) {
        boolean result = false;
        try {
            BasketItemModel bItemModel = getBasketItemModel(articleNumber, percentDiscount);
            if (bItemModel != null) {
                if (newQuantity == 0) {
                    deleteBasketItem(articleNumber, percentDiscount);
                }
                else
                if (bItemModel.getQuantity() != newQuantity) {
                    bItemModel.setQuantity(newQuantity);
                    App.getInstance().getDaoSession().getBasketItemModelDao().update(bItemModel);
                }
            }
            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * These checks are instance methods because the maximum item count and the timeout come from
     * the feature's config.
     */
    public boolean isBasketFull() {
        return getBasketItemModelCount() >= config.getBasketMaxItems();
    }

    public boolean isBasketEmpty() {
        return getBasketItemModelCount() == 0;
    }

    /**
     * For example a 2-hour timeout gives 7,200,000 ms, so a basket last active 3 hours ago
     * (10,800,000 ms) counts as expired.
     */
    public boolean isBasketExpired() {
        if (!isBasketExpirationDefined())
            return false;

        long timeInMillis = (config.getBasketTimeoutInHours()*MILLIS_IN_ONE_HOUR);

        if (isTest)
            timeInMillis = MILLIS_IN_ONE_MINUTE;//1 minute

        long lastline = ScanGoPrefs.getInstance().getLastActive();

        long delta = (System.currentTimeMillis() - lastline);

        return delta > timeInMillis;
    }

    /**
     * Timeouts below one hour, including 0, turn expiry off completely.
     */
    public boolean isBasketExpirationDefined() {
        return config.getBasketTimeoutInHours() >= 1;
    }

}
