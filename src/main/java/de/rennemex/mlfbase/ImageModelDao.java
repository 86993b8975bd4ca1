/*
 * Maps ImageModel objects to the IMAGE_MODEL table for greenDAO: it creates and drops the table,
 * binds an entity's five fields into a prepared statement, and rebuilds entities from cursor
 * columns. One column order ties the pieces together, from id through ExpirationDate. The
 * Properties ordinals, the CREATE TABLE columns, the 1-based bind indexes and the cursor offsets
 * all follow that order. The base class calls bindValues on writes, readEntity and readKey on
 * queries, and updateKeyAfterInsert after an insert.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "IMAGE_MODEL".
*/
public class ImageModelDao extends AbstractDao<ImageModel, Long> {

    public static final String TABLENAME = "IMAGE_MODEL";

    /**
     * Properties of entity ImageModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column "_id"; the other properties take ordinals 1 to 4 in
         * the same order as the table's columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property URL = new Property(1, String.class, "URL", false, "URL");
        public final static Property Hash = new Property(2, String.class, "Hash", false, "HASH");
        public final static Property Modified = new Property(3, Long.class, "Modified", false, "MODIFIED");
        public final static Property ExpirationDate = new Property(4, Long.class, "ExpirationDate", false, "EXPIRATION_DATE");
    };


    public ImageModelDao(DaoConfig config) {
        super(config);
    }
    
    public ImageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: URL
                "\"HASH\" TEXT," + // 2: Hash
                "\"MODIFIED\" INTEGER," + // 3: Modified
                "\"EXPIRATION_DATE\" INTEGER);"); // 4: ExpirationDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ImageModel entity) {
        // The statement may be reused, so it is cleared first: a null field below is left unbound
        // and stored as NULL, and without the clear it would keep the previous entity's value. The
        // bind index is the ordinal plus one; for example, Hash (ordinal 2) binds at 3.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves "_id" as NULL, which lets SQLite pick the row id for the INTEGER
        // PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String URL = entity.getURL();
        if (URL != null) {
            stmt.bindString(2, URL);
        }
 
        String Hash = entity.getHash();
        if (Hash != null) {
            stmt.bindString(3, Hash);
        }
 
        Long Modified = entity.getModified();
        if (Modified != null) {
            stmt.bindLong(4, Modified);
        }
 
        Long ExpirationDate = entity.getExpirationDate();
        if (ExpirationDate != null) {
            stmt.bindLong(5, ExpirationDate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ImageModel readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row, so the five values come
        // from offset to offset + 4. For example, with offset 3 the Hash is read from column 5.
        ImageModel entity = new ImageModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // URL
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Hash
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // Modified
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // ExpirationDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImageModel entity, int offset) {
        // Fills an existing instance in place instead of allocating one, using the same column
        // layout as the other readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setURL(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModified(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setExpirationDate(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ImageModel entity, long rowId) {
        // Writes the generated row id back into the entity, so a later update or delete by key
        // reaches the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ImageModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
