/*
 * Reads and clears the app's local caches through the DAO session held by the App singleton.
 * Cached rows store a feature's JSON as a string whose top-level object holds an articles array.
 * getFeature returns that array, and getFeatureOrNull turns its failure into null. After all
 * modules load, onAllModulesLoadedComplete installs a fresh ChatConfig in ChatUtil and loads chat
 * contacts from the cache when chat is enabled. removeCache wipes the chat, image and database
 * caches, and it is synchronized so that concurrent wipes run one after another.
 */
package de.rennemex.mlfbase.utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.AdvertisingModelDao;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.BeaconModelDao;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.PushModelDao;
import de.rennemex.mlfbase.ShoppingListModelDao;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.ChatConfig;

import java.util.List;

public class CacheUtil {

    public static JsonArray getContacts(String moduleName) throws NoDataException {
        return getFeature(Feature.Contacts, moduleName);
    }

    /**
     * Any failure becomes NoDataException: no matching row (cache.get(0) throws), unparsable JSON,
     * or a missing or non-array articles member. When several rows match, only the first is used.
     */
    public static JsonArray getFeature(Feature featureType, String moduleName) throws NoDataException {
        try {

            List<CacheModel> cache = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                    .where(CacheModelDao.Properties.FeatureType.eq(featureType))
                    .where(CacheModelDao.Properties.FeatureName.eq(moduleName))
                    .list();

            return JsonParser.parseString(cache.get(0).getValue()).getAsJsonObject().get("articles").getAsJsonArray();
        } catch (Exception e) {
            throw new NoDataException();
        }
    }

    public static JsonArray getFeatureOrNull(Feature featureType, String moduleName) {
        try {
            return getFeature(featureType, moduleName);
        } catch (NoDataException ignored) {
            return null;
        }
    }

    /**
     * Matches by exact feature name and type; a null or empty list gives false.
     */
    public static boolean isModelInList(String moduleName, String moduleType, List<CacheModel> modelList) {
        if (CollectionUtils.isEmpty(modelList)) {
            return false;
        }
        for (CacheModel model : modelList) {
            if (model.getFeatureName().equals(moduleName) && moduleType.equals(model.getFeatureType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads every cached row and returns the first with a matching feature name and type. Returns null when
     * none matches or the query fails.
     */
    public static CacheModel findCacheModel(String moduleName, String moduleType) {
        try {
            List<CacheModel> cacheModelList = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list();
            for (CacheModel model : cacheModelList) {
                if (model.getFeatureName().equals(moduleName) && moduleType.equals(model.getFeatureType())) {
                    return model;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void onAllModulesLoadedComplete() {
        try {
            // Errors from chat setup are printed and not propagated, so finishing module loading
            // does not fail because of chat.
            initChatContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initChatContacts() {
        ChatConfig chatConfig = new ChatConfig();
        // The config is set on ChatUtil even when chat is disabled; contacts are loaded only when
        // it is enabled.
        ChatUtil.setChatConfig(chatConfig);

        if (chatConfig.isEnabled()) {
            ChatUtil.loadChatContactsFromCache();
        }
    }

    synchronized public static void removeCache() {

        // The chat and image caches are cleared outside any try, so an exception there stops the
        // method before any database table is touched.
        new ChatUtil().removeAllCache();
        new ImageCacheUtils().removeAllImages();

        List<CacheModel> cacheModels;
        try {
            cacheModels = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().list();
            if (!CollectionUtils.isEmpty(cacheModels)) {
                App.getInstance().getDaoSession().getCacheModelDao().deleteInTx(cacheModels);
            }
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }

        // Each table is wiped in its own try, so a failure on one table does not skip the others.
        try {
            final PushModelDao dao = App.getInstance().daoSession.getPushModelDao();
            if (dao != null) {
                dao.loadAll().clear();
                dao.deleteAll();
            }

        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }

        try {
            final BeaconModelDao dao = App.getInstance().daoSession.getBeaconModelDao();
            if (dao != null) {
                dao.loadAll().clear();
                dao.deleteAll();
            }

        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }

        try {
            final AdvertisingModelDao dao = App.getInstance().daoSession.getAdvertisingModelDao();
            if (dao != null) {
                dao.loadAll().clear();
                dao.deleteAll();
            }

        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }

        try {
            final ShoppingListModelDao dao = App.getInstance().daoSession.getShoppingListModelDao();
            if (dao != null) {
                dao.loadAll().clear();
                dao.deleteAll();
            }

        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    public static boolean isCacheEnabled() {
        try {

            // Both the module's default flag and the user preference (which defaults to false)
            // must be true. A missing Settings module or key ends in the catch and returns false.
            return PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableDefaultValue") && App.preferences.getBoolean(App.AzureCacheEnabledKey, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
