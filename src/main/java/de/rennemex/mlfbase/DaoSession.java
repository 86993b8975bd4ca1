/*
 * Builds one greenDAO session over a single SQLiteDatabase, with one DAO for each of eight entity
 * types. The constructor copies each DAO's configuration out of the shared map and gives each copy
 * an identity scope of the requested type. It then builds each DAO over its copy, with this
 * session as owner, and finally registers every DAO under its entity class. The getters hand out
 * these fixed DAOs, and clear() empties the per-session entity caches without touching the
 * database.
 */
package de.rennemex.mlfbase;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's configuration; each one carries the identity scope that
     * clear() empties.
     */
    private final DaoConfig cacheModelDaoConfig;
    private final DaoConfig imageModelDaoConfig;
    private final DaoConfig pushModelDaoConfig;
    private final DaoConfig shoppingListModelDaoConfig;
    private final DaoConfig shoppingListV2ModelDaoConfig;
    private final DaoConfig beaconModelDaoConfig;
    private final DaoConfig advertisingModelDaoConfig;
    private final DaoConfig basketItemModelDaoConfig;

    private final CacheModelDao cacheModelDao;
    private final ImageModelDao imageModelDao;
    private final PushModelDao pushModelDao;
    private final ShoppingListModelDao shoppingListModelDao;
    private final ShoppingListV2ModelDao shoppingListV2ModelDao;
    private final BeaconModelDao beaconModelDao;
    private final AdvertisingModelDao advertisingModelDao;
    private final BasketItemModelDao basketItemModelDao;

    /**
     * The map must hold a config for all eight DAO classes: a missing key makes get() return null
     * and the following clone() throw NullPointerException. The same type is applied to every DAO.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope gives this session its own scope instead of changing
        // the config stored in the shared map, so two sessions built from the same map keep
        // separate caches.
        cacheModelDaoConfig = daoConfigMap.get(CacheModelDao.class).clone();
        cacheModelDaoConfig.initIdentityScope(type);

        imageModelDaoConfig = daoConfigMap.get(ImageModelDao.class).clone();
        imageModelDaoConfig.initIdentityScope(type);

        pushModelDaoConfig = daoConfigMap.get(PushModelDao.class).clone();
        pushModelDaoConfig.initIdentityScope(type);

        shoppingListModelDaoConfig = daoConfigMap.get(ShoppingListModelDao.class).clone();
        shoppingListModelDaoConfig.initIdentityScope(type);

        shoppingListV2ModelDaoConfig = daoConfigMap.get(ShoppingListV2ModelDao.class).clone();
        shoppingListV2ModelDaoConfig.initIdentityScope(type);

        beaconModelDaoConfig = daoConfigMap.get(BeaconModelDao.class).clone();
        beaconModelDaoConfig.initIdentityScope(type);

        advertisingModelDaoConfig = daoConfigMap.get(AdvertisingModelDao.class).clone();
        advertisingModelDaoConfig.initIdentityScope(type);

        basketItemModelDaoConfig = daoConfigMap.get(BasketItemModelDao.class).clone();
        basketItemModelDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, because AbstractDao takes the
        // config's identity scope when constructed; passing this ties each DAO to the session.
        cacheModelDao = new CacheModelDao(cacheModelDaoConfig, this);
        imageModelDao = new ImageModelDao(imageModelDaoConfig, this);
        pushModelDao = new PushModelDao(pushModelDaoConfig, this);
        shoppingListModelDao = new ShoppingListModelDao(shoppingListModelDaoConfig, this);
        shoppingListV2ModelDao = new ShoppingListV2ModelDao(shoppingListV2ModelDaoConfig, this);
        beaconModelDao = new BeaconModelDao(beaconModelDaoConfig, this);
        advertisingModelDao = new AdvertisingModelDao(advertisingModelDaoConfig, this);
        basketItemModelDao = new BasketItemModelDao(basketItemModelDaoConfig, this);

        // Registration maps each entity class to its DAO so that the inherited session calls
        // taking a bare entity can find the right DAO. These lines must follow DAO construction,
        // since they read the fields set above.
        registerDao(CacheModel.class, cacheModelDao);
        registerDao(ImageModel.class, imageModelDao);
        registerDao(PushModel.class, pushModelDao);
        registerDao(ShoppingListModel.class, shoppingListModelDao);
        registerDao(ShoppingListV2Model.class, shoppingListV2ModelDao);
        registerDao(BeaconModel.class, beaconModelDao);
        registerDao(AdvertisingModel.class, advertisingModelDao);
        registerDao(BasketItemModel.class, basketItemModelDao);
    }
    
    /**
     * Empties every identity scope, so later loads read rows again instead of returning cached
     * instances; nothing is deleted from the database. It calls getIdentityScope() on each config
     * without a null check, so it requires all eight configs to hold a scope.
     */
    public void clear() {
        cacheModelDaoConfig.getIdentityScope().clear();
        imageModelDaoConfig.getIdentityScope().clear();
        pushModelDaoConfig.getIdentityScope().clear();
        shoppingListModelDaoConfig.getIdentityScope().clear();
        shoppingListV2ModelDaoConfig.getIdentityScope().clear();
        beaconModelDaoConfig.getIdentityScope().clear();
        advertisingModelDaoConfig.getIdentityScope().clear();
        basketItemModelDaoConfig.getIdentityScope().clear();
    }

    public CacheModelDao getCacheModelDao() {
        return cacheModelDao;
    }

    public ImageModelDao getImageModelDao() {
        return imageModelDao;
    }

    public PushModelDao getPushModelDao() {
        return pushModelDao;
    }

    public ShoppingListModelDao getShoppingListModelDao() {
        return shoppingListModelDao;
    }

    public ShoppingListV2ModelDao getShoppingListV2ModelDao() {
        return shoppingListV2ModelDao;
    }

    public BeaconModelDao getBeaconModelDao() {
        return beaconModelDao;
    }

    public AdvertisingModelDao getAdvertisingModelDao() {
        return advertisingModelDao;
    }

    public BasketItemModelDao getBasketItemModelDao() {
        return basketItemModelDao;
    }

}
