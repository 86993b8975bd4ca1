/*
 * Defines schema version 1 over eight tables and wires their DAOs together. The static create and
 * drop methods run each DAO's DDL, and the open helpers call them when Android's SQLiteOpenHelper
 * creates or upgrades the file. The constructor registers every DAO class so that newSession can
 * build a DaoSession over the open database. A new entity must be added to all three lists.
 */
package de.rennemex.mlfbase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing file run onUpgrade on its next
     * open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, any table already present raises an SQLite error.
        CacheModelDao.createTable(db, ifNotExists);
        ImageModelDao.createTable(db, ifNotExists);
        PushModelDao.createTable(db, ifNotExists);
        ShoppingListModelDao.createTable(db, ifNotExists);
        ShoppingListV2ModelDao.createTable(db, ifNotExists);
        BeaconModelDao.createTable(db, ifNotExists);
        AdvertisingModelDao.createTable(db, ifNotExists);
        BasketItemModelDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CacheModelDao.dropTable(db, ifExists);
        ImageModelDao.dropTable(db, ifExists);
        PushModelDao.dropTable(db, ifExists);
        ShoppingListModelDao.dropTable(db, ifExists);
        ShoppingListV2ModelDao.dropTable(db, ifExists);
        BeaconModelDao.dropTable(db, ifExists);
        AdvertisingModelDao.dropTable(db, ifExists);
        BasketItemModelDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only for a new database file, where the tables can't exist yet, so false is
            // passed.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops every table and recreates them empty, so all stored rows are lost whenever the
            // version is raised; a version lower than the file's is not handled here, and
            // SQLiteOpenHelper's default onDowngrade throws.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Every DAO used through a session must be registered here, because the session is built
        // from this config map.
        super(db, SCHEMA_VERSION);
        registerDaoClass(CacheModelDao.class);
        registerDaoClass(ImageModelDao.class);
        registerDaoClass(PushModelDao.class);
        registerDaoClass(ShoppingListModelDao.class);
        registerDaoClass(ShoppingListV2ModelDao.class);
        registerDaoClass(BeaconModelDao.class);
        registerDaoClass(AdvertisingModelDao.class);
        registerDaoClass(BasketItemModelDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row twice returns the
        // same object until the cache is cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
