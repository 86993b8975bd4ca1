/*
 * Builds lenient JSON request bodies that describe image queries, and removes cached images from
 * both the local ImageModel table and the Picasso loader cache. Each removal deletes the database
 * rows and then clears the loader cache for the same URLs, so the two stores stay in step.
 * removeAllBasketImages collects URLs from stored basket items and from the configured ScanGo help
 * images. It then sends each URL's matching rows through removeImages.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BasketItemModel;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.ImageModelDao;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.picasso.PicassoCacheUtils;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ImageCacheUtils {
    /**
     * Keys that buildQuery puts into each query map; buildJson writes them unquoted as JSON member
     * names.
     */
    public static String PARAM_QUERY = "Query";
    public static String PARAM_HASH = "Hash";
    public static String PARAM_EXPR_DATE = "ExpirationDate";

    /**
     * Writes the JSON text by hand, with member names and AppName left unquoted and values wrapped
     * in double quotes, then lets Gson's lenient parser turn it into an object. For example,
     * appName "A" with one query (q, h, d) gives
     * {AppName:"A",Queries:[{Query:"q",Hash:"h",ExpirationDate:"d"}]}.
     */
    public static JsonObject buildJson(String appName, List<LinkedHashMap<String, String>> queries) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{AppName:\"" + appName + "\"");

        //Query array
        jsonBuilder.append(",Queries:[");
        for (int i = 0; i < queries.size(); i++) {
            HashMap<String, String> query = queries.get(i);
            // j counts entries, so a comma follows every entry but the last; i does the same for
            // queries, and an empty list yields Queries:[].
            int j = -1;

            //Query
            jsonBuilder.append("{");
            for (HashMap.Entry<String, String> entry : query.entrySet()) {
                j++;
                jsonBuilder.append(entry.getKey());
                jsonBuilder.append(":");
                jsonBuilder.append("\"");
                jsonBuilder.append(entry.getValue());
                jsonBuilder.append("\"");
                if (j < query.entrySet().size() - 1) {
                    jsonBuilder.append(",");
                }
            }
            jsonBuilder.append("}");
            if (i < queries.size() - 1) {
                jsonBuilder.append(",");
            }
        }
        jsonBuilder.append("]");
        jsonBuilder.append("}");

        Logger.LogDebug(jsonBuilder.toString());

        // The cast holds because the built text always starts with an opening brace.
        return (JsonObject) JsonParser.parseString(jsonBuilder.toString());
    }

    /**
     * A LinkedHashMap keeps insertion order, so buildJson writes Query, Hash and ExpirationDate in
     * that order. A null argument is appended by StringBuilder as the text null and ends up as the
     * quoted string "null".
     */
    public static LinkedHashMap<String, String> buildQuery(String query, String hash, String expirationDate) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(PARAM_QUERY, query);
        map.put(PARAM_HASH, hash);
        map.put(PARAM_EXPR_DATE, expirationDate);

        return map;
    }

    /**
     * Null is ignored; otherwise the row is deleted first and then the loader's cache entry for
     * its URL is cleared.
     */
    public void removeImage(ImageModel image) {
        if (image != null) {
            App.getInstance().getDaoSession().getImageModelDao().delete(image);
            clearImageLoaderCache(image.getURL());
        }
    }

    /**
     * Null or empty lists do nothing; all rows are deleted in one transaction before each URL is
     * evicted from the loader cache.
     */
    public void removeImages(List<ImageModel> imageModelList) {
        if (!CollectionUtils.isEmpty(imageModelList)) {
            App.getInstance().getDaoSession().getImageModelDao().deleteInTx(imageModelList);

            for (ImageModel model : imageModelList) {
                clearImageLoaderCache(model.getURL());
            }
        }
    }

    /**
     * Clears the whole loader cache even when the table was already empty.
     */
    public void removeAllImages() {
        List<ImageModel> list = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().list();
        if (!CollectionUtils.isEmpty(list)) {
            App.getInstance().getDaoSession().getImageModelDao().deleteInTx(list);
        }
        clearImageLoaderCache();
    }

    /**
     * Per-URL failures are printed and skipped, and a failure while reading the basket table skips
     * silently to the ScanGo part. In both parts removal goes through removeImages on a separate
     * instance.
     */
    public void removeAllBasketImages() {
        ImageCacheUtils imageCacheUtils = new ImageCacheUtils();

        //BasketItemModel images
        try {
            List<BasketItemModel> basketItems = App.getInstance().getDaoSession().getBasketItemModelDao().queryBuilder().list();
            if (!CollectionUtils.isEmpty(basketItems)) {
                for (BasketItemModel basketItemModel : basketItems) {
                    if (!TextUtils.isEmpty(basketItemModel.getImageUrl())) {
                        try {
                            // Matches rows whose URL equals the basket item's image URL exactly.
                            List<ImageModel> imagesList = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().where(ImageModelDao.Properties.URL.eq(basketItemModel.getImageUrl())).list();
                            imageCacheUtils.removeImages(imagesList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        //ScanGo images
        String scanGoModuleName = PEConfigReader.getFirstFeatureName(Feature.ScanGo);
        // ScanGo images are handled only when a ScanGo feature is configured and enabled, and only
        // for help image ids that are non-empty.
        if (!TextUtils.isEmpty(scanGoModuleName)) {
            ScanGoConfig scanGoConfig = new ScanGoConfig(scanGoModuleName);
            if (scanGoConfig.isEnabled()) {
                List<String> images = new ArrayList<>();
                if (!TextUtils.isEmpty(scanGoConfig.getStartCodeHelpImageId()))
                    images.add(scanGoConfig.getStartCodeHelpImageId());
                if (!TextUtils.isEmpty(scanGoConfig.getBasketHelpImageId()))
                    images.add(scanGoConfig.getBasketHelpImageId());
                if (!TextUtils.isEmpty(scanGoConfig.getCheckoutHelpImageId()))
                    images.add(scanGoConfig.getCheckoutHelpImageId());

                if (images.size() > 0) {
                    for (String imageId : images) {
                        // The URL is rebuilt from the image service, the id and the display width,
                        // which is passed twice, because rows are matched by exact URL equality.
                        String fileUrl = PEModulesUrlHelper.getImageUrlForPEImageService(scanGoConfig.getImageService(), imageId, App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);
                        try {
                            List<ImageModel> imagesList = App.getInstance().getDaoSession().getImageModelDao().queryBuilder().where(ImageModelDao.Properties.URL.eq(fileUrl)).list();
                            imageCacheUtils.removeImages(imagesList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to PicassoCacheUtils for a single URL; the overload without arguments clears the
     * whole cache.
     */
    public static void clearImageLoaderCache(String imageUrl) {
        PicassoCacheUtils.clearCache(imageUrl);
    }

    public static void clearImageLoaderCache() {
        PicassoCacheUtils.clearCache();
    }
}
