package de.rennemex.mlfbase.utility;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.types.ConfigModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The images of a module: the loaded image URLs (ImageModel rows) whose ImageId is the value of
 * an article field that the module's config names in a key ending in "ImageField" or "IconField".
 */
public class PEImageUrlGenerator {

    public static List<String> getImageUrlsForModel(CacheModel cacheModel) {
        List<String> urls = new ArrayList<>();
        ConfigModule module = PEConfigReader.getModuleByString(cacheModel.getFeatureName());
        if (module == null || TextUtils.isEmpty(cacheModel.getValue())) {
            return urls;
        }
        Set<String> fields = new HashSet<>();
        for (String key : module.getKeys()) {
            if ((key.endsWith("ImageField") || key.endsWith("IconField")) && module.getString(key) != null) {
                fields.add(module.getString(key));
            }
        }
        Set<String> imageIds = new HashSet<>();
        try {
            for (JsonElement article : JsonParser.parseString(cacheModel.getValue()).getAsJsonObject().getAsJsonArray("articles")) {
                JsonObject item = article.getAsJsonObject();
                for (String field : fields) {
                    if (item.has(field) && item.get(field).isJsonPrimitive()) {
                        imageIds.add(item.get(field).getAsString());
                    }
                }
            }
        } catch (Exception e) {
            return urls;
        }
        for (ImageModel image : App.getInstance().getDaoSession().getImageModelDao().loadAll()) {
            String imageId = Uri.parse(image.getURL()).getQueryParameter("ImageId");
            if (imageId != null && imageIds.contains(imageId)) {
                urls.add(image.getURL());
            }
        }
        return urls;
    }
}
