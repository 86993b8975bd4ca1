/*
 * Maps ShoppingListV2Model objects to the SHOPPING_LIST_V2_MODEL table for greenDAO: it creates
 * and drops the table, binds an entity's nine fields into a prepared statement, and rebuilds
 * entities from cursor columns. One order, from id at 0 through EanNumber at 8, is shared by four
 * things: the Properties ordinals, the CREATE TABLE columns, the bind indexes (ordinal plus one)
 * and the cursor offsets. Adding or moving a field means changing all four. Checked is the only
 * Boolean and is stored as INTEGER 1 or 0.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SHOPPING_LIST_V2_MODEL".
*/
public class ShoppingListV2ModelDao extends AbstractDao<ShoppingListV2Model, Long> {

    public static final String TABLENAME = "SHOPPING_LIST_V2_MODEL";

    /**
     * Properties of entity ShoppingListV2Model.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Properties can name columns in queries; the last argument is the SQL column name, for
         * example ArticleGuid maps to "ARTICLE_GUID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ArticleGuid = new Property(1, String.class, "ArticleGuid", false, "ARTICLE_GUID");
        public final static Property ItemName = new Property(2, String.class, "ItemName", false, "ITEM_NAME");
        public final static Property Quantity = new Property(3, String.class, "Quantity", false, "QUANTITY");
        public final static Property Checked = new Property(4, Boolean.class, "Checked", false, "CHECKED");
        public final static Property Timestamp = new Property(5, Long.class, "Timestamp", false, "TIMESTAMP");
        public final static Property Origin = new Property(6, String.class, "Origin", false, "ORIGIN");
        public final static Property OriginFeatureName = new Property(7, String.class, "OriginFeatureName", false, "ORIGIN_FEATURE_NAME");
        public final static Property EanNumber = new Property(8, String.class, "EanNumber", false, "EAN_NUMBER");
    };


    public ShoppingListV2ModelDao(DaoConfig config) {
        super(config);
    }
    
    public ShoppingListV2ModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Quantity, Origin, OriginFeatureName and EanNumber are TEXT, so their values keep any
        // leading zeros or non-digit characters; Timestamp and Checked are INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOPPING_LIST_V2_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ARTICLE_GUID\" TEXT," + // 1: ArticleGuid
                "\"ITEM_NAME\" TEXT," + // 2: ItemName
                "\"QUANTITY\" TEXT," + // 3: Quantity
                "\"CHECKED\" INTEGER," + // 4: Checked
                "\"TIMESTAMP\" INTEGER," + // 5: Timestamp
                "\"ORIGIN\" TEXT," + // 6: Origin
                "\"ORIGIN_FEATURE_NAME\" TEXT," + // 7: OriginFeatureName
                "\"EAN_NUMBER\" TEXT);"); // 8: EanNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOPPING_LIST_V2_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ShoppingListV2Model entity) {
        // The statement may be reused for several entities. Clearing it first makes every field
        // skipped below as null land as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving "_id" unbound lets SQLite assign the INTEGER PRIMARY KEY on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ArticleGuid = entity.getArticleGuid();
        if (ArticleGuid != null) {
            stmt.bindString(2, ArticleGuid);
        }
 
        String ItemName = entity.getItemName();
        if (ItemName != null) {
            stmt.bindString(3, ItemName);
        }
 
        String Quantity = entity.getQuantity();
        if (Quantity != null) {
            stmt.bindString(4, Quantity);
        }
 
        Boolean Checked = entity.getChecked();
        if (Checked != null) {
            // Checked (ordinal 4) binds at index 5, with true as 1 and false as 0.
            stmt.bindLong(5, Checked ? 1L: 0L);
        }
 
        Long Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindLong(6, Timestamp);
        }
 
        String Origin = entity.getOrigin();
        if (Origin != null) {
            stmt.bindString(7, Origin);
        }
 
        String OriginFeatureName = entity.getOriginFeatureName();
        if (OriginFeatureName != null) {
            stmt.bindString(8, OriginFeatureName);
        }
 
        String EanNumber = entity.getEanNumber();
        if (EanNumber != null) {
            // EanNumber, ordinal 8, is the last parameter at index 9, matching the ninth column.
            stmt.bindString(9, EanNumber);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, so it sits at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ShoppingListV2Model readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 8 in property order. For example, with offset 0
        // the Checked flag comes from column 4, and any non-zero value stored there becomes true.
        ShoppingListV2Model entity = new ShoppingListV2Model(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ArticleGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ItemName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Quantity
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // Checked
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // Timestamp
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Origin
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // OriginFeatureName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // EanNumber
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShoppingListV2Model entity, int offset) {
        // Overwrites every field of an existing instance, nulls included, from the same column
        // layout, as when an entity the caller holds must be refreshed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArticleGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItemName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuantity(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChecked(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setOrigin(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOriginFeatureName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEanNumber(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ShoppingListV2Model entity, long rowId) {
        // Copies the generated row id into the entity and returns it as the key, so the base class
        // can track the new row by id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ShoppingListV2Model entity) {
        // A null entity, or one never inserted, has no key and yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update and refresh of this entity type in the base class.
        return true;
    }
    
}
