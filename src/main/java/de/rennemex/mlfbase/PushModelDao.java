/*
 * Maps PushModel objects to the PUSH_MODEL table for greenDAO: it creates and drops the table,
 * binds an entity's eight fields into a prepared statement, and turns cursor columns back into
 * entities. The Properties ordinals, the CREATE TABLE columns, the 1-based bind indexes and the
 * cursor offsets all share one order, from id at 0 to DateTimeReceived at 7. A new or moved field
 * must therefore change all four together. The two Boolean fields are stored as INTEGER 1 or 0,
 * and any non-zero value is read back as true.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PUSH_MODEL".
*/
public class PushModelDao extends AbstractDao<PushModel, Long> {

    public static final String TABLENAME = "PUSH_MODEL";

    /**
     * Properties of entity PushModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the "_id" key; each later ordinal equals the column's position in CREATE
         * TABLE and its cursor offset from the entity's first column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FeatureName = new Property(1, String.class, "FeatureName", false, "FEATURE_NAME");
        public final static Property FeatureParam = new Property(2, String.class, "FeatureParam", false, "FEATURE_PARAM");
        public final static Property Title = new Property(3, String.class, "Title", false, "TITLE");
        public final static Property Message = new Property(4, String.class, "Message", false, "MESSAGE");
        public final static Property DialogOpened = new Property(5, Boolean.class, "DialogOpened", false, "DIALOG_OPENED");
        public final static Property ModuleWithMarkOpened = new Property(6, Boolean.class, "ModuleWithMarkOpened", false, "MODULE_WITH_MARK_OPENED");
        public final static Property DateTimeReceived = new Property(7, Long.class, "DateTimeReceived", false, "DATE_TIME_RECEIVED");
    };


    public PushModelDao(DaoConfig config) {
        super(config);
    }
    
    public PushModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two flags become INTEGER columns because SQLite has no boolean type. No column has
        // NOT NULL, so every field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FEATURE_NAME\" TEXT," + // 1: FeatureName
                "\"FEATURE_PARAM\" TEXT," + // 2: FeatureParam
                "\"TITLE\" TEXT," + // 3: Title
                "\"MESSAGE\" TEXT," + // 4: Message
                "\"DIALOG_OPENED\" INTEGER," + // 5: DialogOpened
                "\"MODULE_WITH_MARK_OPENED\" INTEGER," + // 6: ModuleWithMarkOpened
                "\"DATE_TIME_RECEIVED\" INTEGER);"); // 7: DateTimeReceived
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PushModel entity) {
        // Resets the parameters left from a previous use of the statement, so fields skipped below
        // as null end up NULL rather than carrying stale values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Left unbound when null, so SQLite assigns the INTEGER PRIMARY KEY itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String FeatureName = entity.getFeatureName();
        if (FeatureName != null) {
            stmt.bindString(2, FeatureName);
        }
 
        String FeatureParam = entity.getFeatureParam();
        if (FeatureParam != null) {
            stmt.bindString(3, FeatureParam);
        }
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(4, Title);
        }
 
        String Message = entity.getMessage();
        if (Message != null) {
            stmt.bindString(5, Message);
        }
 
        Boolean DialogOpened = entity.getDialogOpened();
        if (DialogOpened != null) {
            // true binds 1 and false binds 0 at index 6 (ordinal 5 plus one); a null flag is not
            // bound and stays NULL.
            stmt.bindLong(6, DialogOpened ? 1L: 0L);
        }
 
        Boolean ModuleWithMarkOpened = entity.getModuleWithMarkOpened();
        if (ModuleWithMarkOpened != null) {
            stmt.bindLong(7, ModuleWithMarkOpened ? 1L: 0L);
        }
 
        Long DateTimeReceived = entity.getDateTimeReceived();
        if (DateTimeReceived != null) {
            stmt.bindLong(8, DateTimeReceived);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PushModel readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 7 in property order, and each isNull check keeps SQL
        // NULL as Java null instead of 0 or false. A flag stored as 2 also comes back true, since
        // any non-zero short counts.
        PushModel entity = new PushModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FeatureName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // FeatureParam
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Message
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // DialogOpened
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // ModuleWithMarkOpened
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // DateTimeReceived
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushModel entity, int offset) {
        // Same decoding as the constructor form, but written into an entity the caller already
        // holds, such as one being refreshed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeatureName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFeatureParam(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDialogOpened(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setModuleWithMarkOpened(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setDateTimeReceived(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PushModel entity, long rowId) {
        // Stores the database-assigned row id on the entity and returns it as the key, so the
        // entity can afterwards be found, updated or deleted by id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PushModel entity) {
        // A null entity yields a null key rather than an exception; so does an entity not yet
        // inserted, whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true tells the base class that entities of this type may be updated and refreshed in
        // place.
        return true;
    }
    
}
