/*
 * Translates between CacheModel objects and the eleven-column CACHE_MODEL table for greenDAO's
 * AbstractDao. Properties fixes each column's ordinal, name and type. bindValues writes the fields
 * into statement positions at ordinal plus one, and both readEntity methods read cursor columns at
 * offset plus ordinal, so those three places must change together. DaoMaster calls createTable and
 * dropTable, and the session built from it hands out this DAO.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CACHE_MODEL".
*/
public class CacheModelDao extends AbstractDao<CacheModel, Long> {

    public static final String TABLENAME = "CACHE_MODEL";

    /**
     * Properties of entity CacheModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Properties double as query terms, for example Properties.FeatureName.eq(name) in a
         * QueryBuilder; the first argument is the column's ordinal and the last its SQL name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FeatureName = new Property(1, String.class, "FeatureName", false, "FEATURE_NAME");
        public final static Property FeatureType = new Property(2, String.class, "FeatureType", false, "FEATURE_TYPE");
        public final static Property Category = new Property(3, String.class, "Category", false, "CATEGORY");
        public final static Property URL = new Property(4, String.class, "URL", false, "URL");
        public final static Property Value = new Property(5, String.class, "Value", false, "VALUE");
        public final static Property Priority = new Property(6, Integer.class, "Priority", false, "PRIORITY");
        public final static Property CreatedDate = new Property(7, Long.class, "CreatedDate", false, "CREATED_DATE");
        public final static Property UpdateDate = new Property(8, Long.class, "UpdateDate", false, "UPDATE_DATE");
        public final static Property LastUsed = new Property(9, Long.class, "LastUsed", false, "LAST_USED");
        /**
         * Hash has ordinal 10, so it is read at offset plus 10 and bound at position 11.
         */
        public final static Property Hash = new Property(10, String.class, "Hash", false, "HASH");
    };


    public CacheModelDao(DaoConfig config) {
        super(config);
    }
    
    public CacheModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column besides the key has a constraint or index, so several rows may share a
        // FeatureName or URL, and lookups by them scan the table.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FEATURE_NAME\" TEXT," + // 1: FeatureName
                "\"FEATURE_TYPE\" TEXT," + // 2: FeatureType
                "\"CATEGORY\" TEXT," + // 3: Category
                "\"URL\" TEXT," + // 4: URL
                "\"VALUE\" TEXT," + // 5: Value
                "\"PRIORITY\" INTEGER," + // 6: Priority
                "\"CREATED_DATE\" INTEGER," + // 7: CreatedDate
                "\"UPDATE_DATE\" INTEGER," + // 8: UpdateDate
                "\"LAST_USED\" INTEGER," + // 9: LastUsed
                "\"HASH\" TEXT);"); // 10: Hash
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CacheModel entity) {
        // Unbinds everything first because statements are reused: each null field below is skipped
        // and so stays NULL instead of keeping the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving a null id unbound lets SQLite assign the rowid on insert.
            stmt.bindLong(1, id);
        }
 
        String FeatureName = entity.getFeatureName();
        if (FeatureName != null) {
            stmt.bindString(2, FeatureName);
        }
 
        String FeatureType = entity.getFeatureType();
        if (FeatureType != null) {
            stmt.bindString(3, FeatureType);
        }
 
        String Category = entity.getCategory();
        if (Category != null) {
            stmt.bindString(4, Category);
        }
 
        String URL = entity.getURL();
        if (URL != null) {
            stmt.bindString(5, URL);
        }
 
        String Value = entity.getValue();
        if (Value != null) {
            stmt.bindString(6, Value);
        }
 
        Integer Priority = entity.getPriority();
        if (Priority != null) {
            // The Integer is widened to long for binding; SQLite stores both alike as INTEGER.
            stmt.bindLong(7, Priority);
        }
 
        Long CreatedDate = entity.getCreatedDate();
        if (CreatedDate != null) {
            stmt.bindLong(8, CreatedDate);
        }
 
        Long UpdateDate = entity.getUpdateDate();
        if (UpdateDate != null) {
            stmt.bindLong(9, UpdateDate);
        }
 
        Long LastUsed = entity.getLastUsed();
        if (LastUsed != null) {
            stmt.bindLong(10, LastUsed);
        }
 
        String Hash = entity.getHash();
        if (Hash != null) {
            stmt.bindString(11, Hash);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, the first of this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CacheModel readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because the primitive getters can't return null;
        // a NULL PRIORITY thus becomes a null Integer rather than a number.
        CacheModel entity = new CacheModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FeatureName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // FeatureType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Category
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // URL
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Value
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // Priority
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // CreatedDate
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // UpdateDate
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // LastUsed
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // Hash
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CacheModel entity, int offset) {
        // Overwrites every field of an existing object from the cursor, so a cached entity is
        // refreshed in place without creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFeatureType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setURL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPriority(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCreatedDate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUpdateDate(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLastUsed(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setHash(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CacheModel entity, long rowId) {
        // Stores the rowid SQLite assigned, so the caller's object carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CacheModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows updates, which match rows by the _id key.
        return true;
    }
    
}
