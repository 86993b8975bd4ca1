/*
 * Maps AdvertisingModel entities to the ADVERTISING_MODEL SQLite table for greenDAO, with a Long
 * primary key. The Properties ordinals, the column order in createTable, the statement bind
 * indices and the cursor offsets all follow one order (id, feature name, article number, next
 * display, last-displayed flag), so adding or reordering a column means changing all four
 * together. Null fields are stored as SQL NULL and read back as null, and the boolean flag is
 * stored as an INTEGER 0 or 1.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ADVERTISING_MODEL".
*/
public class AdvertisingModelDao extends AbstractDao<AdvertisingModel, Long> {

    public static final String TABLENAME = "ADVERTISING_MODEL";

    /**
     * Properties of entity AdvertisingModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in the table, and "_id" is the only column
         * marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FeatureName = new Property(1, String.class, "FeatureName", false, "FEATURE_NAME");
        public final static Property ArticleNumber = new Property(2, String.class, "ArticleNumber", false, "ARTICLE_NUMBER");
        public final static Property NextDisplay = new Property(3, Long.class, "NextDisplay", false, "NEXT_DISPLAY");
        public final static Property IsLastDisplayed = new Property(4, Boolean.class, "IsLastDisplayed", false, "IS_LAST_DISPLAYED");
    }


    public AdvertisingModelDao(DaoConfig config) {
        super(config);
    }
    
    public AdvertisingModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so creating the table again on an existing database
        // does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ADVERTISING_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FEATURE_NAME\" TEXT," + // 1: FeatureName
                "\"ARTICLE_NUMBER\" TEXT," + // 2: ArticleNumber
                "\"NEXT_DISPLAY\" INTEGER," + // 3: NextDisplay
                "\"IS_LAST_DISPLAYED\" INTEGER);"); // 4: IsLastDisplayed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADVERTISING_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AdvertisingModel entity) {
        // The statement is reused across entities; clearing it first makes a null field bind as
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indices start at 1, so each index is the property ordinal plus one.
            stmt.bindLong(1, id);
        }
 
        String FeatureName = entity.getFeatureName();
        if (FeatureName != null) {
            stmt.bindString(2, FeatureName);
        }
 
        String ArticleNumber = entity.getArticleNumber();
        if (ArticleNumber != null) {
            stmt.bindString(3, ArticleNumber);
        }
 
        Long NextDisplay = entity.getNextDisplay();
        if (NextDisplay != null) {
            stmt.bindLong(4, NextDisplay);
        }
 
        Boolean IsLastDisplayed = entity.getIsLastDisplayed();
        if (IsLastDisplayed != null) {
            // true is stored as 1 and false as 0; a null flag stays unbound and becomes NULL.
            stmt.bindLong(5, IsLastDisplayed ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset allows reading from a column position inside a wider row; the key is always
        // the first of this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AdvertisingModel readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields, and any nonzero stored flag reads back as true.
        AdvertisingModel entity = new AdvertisingModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FeatureName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ArticleNumber
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // NextDisplay
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // IsLastDisplayed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AdvertisingModel entity, int offset) {
        // Refills an existing instance with the same offsets and rules as the constructor-based
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArticleNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNextDisplay(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIsLastDisplayed(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AdvertisingModel entity, long rowId) {
        // Copies the SQLite row id into the entity after an insert, so later updates and deletes
        // of that same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AdvertisingModel entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows rows of this table to be updated in place after insertion.
        return true;
    }

}
