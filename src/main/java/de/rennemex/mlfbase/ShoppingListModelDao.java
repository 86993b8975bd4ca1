/*
 * Maps ShoppingListModel to the SHOPPING_LIST_MODEL table for greenDAO; the table's only column is
 * the "_id" key. The base class calls bindValues when writing, readEntity and readKey when
 * reading, and updateKeyAfterInsert after an insert. An insert with a null id therefore just
 * creates a new row, and its generated id is copied back into the entity.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SHOPPING_LIST_MODEL".
*/
public class ShoppingListModelDao extends AbstractDao<ShoppingListModel, Long> {

    public static final String TABLENAME = "SHOPPING_LIST_MODEL";

    /**
     * Properties of entity ShoppingListModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };


    public ShoppingListModelDao(DaoConfig config) {
        super(config);
    }
    
    public ShoppingListModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table's whole schema is the INTEGER PRIMARY KEY, so each row carries nothing beyond
        // its id.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOPPING_LIST_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOPPING_LIST_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ShoppingListModel entity) {
        // Only parameter 1 exists. Clearing it first means a null id is stored as NULL, which lets
        // SQLite generate the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ShoppingListModel readEntity(Cursor cursor, int offset) {
        // Reads the id at the given offset; a NULL column gives an entity with a null id.
        ShoppingListModel entity = new ShoppingListModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShoppingListModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ShoppingListModel entity, long rowId) {
        // Copying rowId into the entity is how the caller learns which row was created.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ShoppingListModel entity) {
        // Returns null both for a null entity and for an entity without an id.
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
