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
        public final static Property ItemName = new Property(1, String.class, "ItemName", false, "ITEM_NAME");
        public final static Property Quantity = new Property(2, Integer.class, "Quantity", false, "QUANTITY");
        public final static Property MinQuantity = new Property(3, Integer.class, "MinQuantity", false, "MIN_QUANTITY");
        public final static Property MaxQuantity = new Property(4, Integer.class, "MaxQuantity", false, "MAX_QUANTITY");
        public final static Property QuantityStep = new Property(5, Integer.class, "QuantityStep", false, "QUANTITY_STEP");
        public final static Property QuantityUnit = new Property(6, String.class, "QuantityUnit", false, "QUANTITY_UNIT");
        public final static Property Origin = new Property(7, String.class, "Origin", false, "ORIGIN");
        public final static Property CellMode = new Property(8, Integer.class, "CellMode", false, "CELL_MODE");
        public final static Property ArticleGuid = new Property(9, String.class, "ArticleGuid", false, "ARTICLE_GUID");
        public final static Property FromModule = new Property(10, String.class, "FromModule", false, "FROM_MODULE");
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
        db.execSQL("CREATE TABLE " + constraint + "\"SHOPPING_LIST_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ITEM_NAME\" TEXT," + // 1: ItemName
                "\"QUANTITY\" INTEGER," + // 2: Quantity
                "\"MIN_QUANTITY\" INTEGER," + // 3: MinQuantity
                "\"MAX_QUANTITY\" INTEGER," + // 4: MaxQuantity
                "\"QUANTITY_STEP\" INTEGER," + // 5: QuantityStep
                "\"QUANTITY_UNIT\" TEXT," + // 6: QuantityUnit
                "\"ORIGIN\" TEXT," + // 7: Origin
                "\"CELL_MODE\" INTEGER," + // 8: CellMode
                "\"ARTICLE_GUID\" TEXT," + // 9: ArticleGuid
                "\"FROM_MODULE\" TEXT);"); // 10: FromModule
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOPPING_LIST_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ShoppingListModel entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ItemName = entity.getItemName();
        if (ItemName != null) {
            stmt.bindString(2, ItemName);
        }
 
        Integer Quantity = entity.getQuantity();
        if (Quantity != null) {
            stmt.bindLong(3, Quantity);
        }
 
        Integer MinQuantity = entity.getMinQuantity();
        if (MinQuantity != null) {
            stmt.bindLong(4, MinQuantity);
        }
 
        Integer MaxQuantity = entity.getMaxQuantity();
        if (MaxQuantity != null) {
            stmt.bindLong(5, MaxQuantity);
        }
 
        Integer QuantityStep = entity.getQuantityStep();
        if (QuantityStep != null) {
            stmt.bindLong(6, QuantityStep);
        }
 
        String QuantityUnit = entity.getQuantityUnit();
        if (QuantityUnit != null) {
            stmt.bindString(7, QuantityUnit);
        }
 
        String Origin = entity.getOrigin();
        if (Origin != null) {
            stmt.bindString(8, Origin);
        }
 
        Integer CellMode = entity.getCellMode();
        if (CellMode != null) {
            stmt.bindLong(9, CellMode);
        }
 
        String ArticleGuid = entity.getArticleGuid();
        if (ArticleGuid != null) {
            stmt.bindString(10, ArticleGuid);
        }
 
        String FromModule = entity.getFromModule();
        if (FromModule != null) {
            stmt.bindString(11, FromModule);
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
        ShoppingListModel entity = new ShoppingListModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ItemName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // Quantity
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // MinQuantity
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // MaxQuantity
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // QuantityStep
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // QuantityUnit
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Origin
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // CellMode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ArticleGuid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // FromModule
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShoppingListModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQuantity(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMinQuantity(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMaxQuantity(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setQuantityStep(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setQuantityUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOrigin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCellMode(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setArticleGuid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFromModule(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ShoppingListModel entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ShoppingListModel entity) {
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
