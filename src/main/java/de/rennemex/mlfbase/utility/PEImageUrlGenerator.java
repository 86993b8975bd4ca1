package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.config.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Image URLs of articles through the module's ImageService: the list thumbnail from the item's
 * ListImageField, the detail image (screen wide) from its DetailsImageField.
 */
public class PEImageUrlGenerator {

    /** The detail image URL of each article of the cached module, in article order; "" where there is none. */
    public static List<String> getImageUrlsForModel(CacheModel cacheModel) {
        List<String> urls = new ArrayList<>();
        ConfigModule module = PEConfigReader.getModuleByString(cacheModel.getFeatureName());
        if (module == null || TextUtils.isEmpty(cacheModel.getValue())) {
            return urls;
        }
        try {
            JsonArray articles = JsonParser.parseString(cacheModel.getValue()).getAsJsonObject().getAsJsonArray("articles");
            for (JsonElement article : articles) {
                String url = getDetailsImageUrl(module, article.getAsJsonObject());
                // The "" placeholder keeps the positions aligned, so index i is always article i.
                urls.add(url != null ? url : "");
            }
        } catch (Exception e) {
            // JSON that does not parse or has no articles array ends up here, and the URLs
            // collected so far are returned.
            Logger.LogError("PEImageUrlGenerator: " + e.getMessage());
        }
        return urls;
    }

    /** The thumbnail URL of a list item, or null when the item has no image. */
    public static String getListItemImageUrl(Feature feature, String featureName, JsonObject item) {
        ConfigModule module = PEConfigReader.getModuleByString(featureName);
        if (module == null || item == null) {
            return null;
        }
        // Thumbnails are square; Flyer modules use their own size.
        int size = feature == Feature.Flyer ? Settings.FLYER_THUMBNAIL_SIZE : Settings.THUMBNAIL_SIZE;
        return getUrl(module, item, "ListImageField", size, size);
    }

    /** The detail image URL of the item, looked up in the cached module by its guid when the item is not given; null when none. */
    public static String getImageUrlForModelWithArticleGuid(Feature feature, String featureName, JsonObject item, String articleGuid) {
        ConfigModule module = PEConfigReader.getModuleByString(featureName);
        if (module == null) {
            return null;
        }
        if (item == null) {
            // With no item given, the article is searched for by guid in the feature's cached
            // articles; a missing cache or an unknown guid gives null.
            JsonArray articles = CacheUtil.getFeatureOrNull(feature, featureName);
            item = articles != null ? JsonUtils.findItemByArticleGuid(articles, articleGuid) : null;
        }
        return item != null ? getDetailsImageUrl(module, item) : null;
    }

    private static String getDetailsImageUrl(ConfigModule module, JsonObject item) {
        int width = App.getInstance().DisplayWidth;
        // The detail image is square at screen width: a 1080 px display asks for
        // Width=1080&Height=1080.
        return getUrl(module, item, "DetailsImageField", width, width);
    }

    private static String getUrl(ConfigModule module, JsonObject item, String fieldKey, int width, int height) {
        String field = module.getString(fieldKey);
        String imageService = module.getString("ImageService");
        // Both config keys are needed: the field name says where the image id is, and ImageService
        // is the base URL.
        if (TextUtils.isEmpty(field) || TextUtils.isEmpty(imageService)) {
            return null;
        }
        String imageId = JsonUtils.getString(item, field);
        // With ListImageField "ImageId", item {"ImageId":"abc"} and size 200, the result is
        // <ImageService>?ImageId=abc&Width=200&Height=200.
        return TextUtils.isEmpty(imageId) ? null : PEModulesUrlHelper.getImageUrlForPEImageService(imageService, imageId, width, height);
    }
}
