/*
 * Maps BasketItemModel objects to rows of the SQLite table BASKET_ITEM_MODEL through greenDAO's
 * AbstractDao, with a Long key stored in "_id" and 29 nullable data columns. The Properties
 * ordinals, the column list in createTable, the bind indexes in bindValues and the cursor offsets
 * in both readEntity methods all use one shared order, so adding or moving a field means changing
 * every one of them together. Null Java values are written as SQL NULL and read back as null,
 * never as 0, 0.0 or false. Booleans are kept as INTEGER 1 or 0. After an insert, the row id
 * SQLite assigns is written back into the entity.
 */
package de.rennemex.mlfbase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BASKET_ITEM_MODEL".
*/
public class BasketItemModelDao extends AbstractDao<BasketItemModel, Long> {

    /**
     * The same table name is also written literally in the SQL strings of createTable and
     * dropTable, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "BASKET_ITEM_MODEL";

    /**
     * Properties of entity BasketItemModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, property name, a primary-key flag and a
         * column name. The ordinal is the cursor offset used by readEntity, and the bind index in
         * bindValues is the ordinal plus one. Id is the only property flagged as the key, and it
         * maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ArticleGuid = new Property(1, String.class, "ArticleGuid", false, "ARTICLE_GUID");
        public final static Property ArticleNumber = new Property(2, String.class, "ArticleNumber", false, "ARTICLE_NUMBER");
        public final static Property FeatureName = new Property(3, String.class, "FeatureName", false, "FEATURE_NAME");
        public final static Property BrandName = new Property(4, String.class, "BrandName", false, "BRAND_NAME");
        public final static Property LongDescription = new Property(5, String.class, "LongDescription", false, "LONG_DESCRIPTION");
        public final static Property ScannedCode = new Property(6, String.class, "ScannedCode", false, "SCANNED_CODE");
        public final static Property Gtin = new Property(7, String.class, "Gtin", false, "GTIN");
        public final static Property Pluk = new Property(8, String.class, "Pluk", false, "PLUK");
        /**
         * Quantity is an Integer stored in an INTEGER column. It is widened to long for binding
         * and read back with getInt.
         */
        public final static Property Quantity = new Property(9, Integer.class, "Quantity", false, "QUANTITY");
        public final static Property BasePriceDescription = new Property(10, String.class, "BasePriceDescription", false, "BASE_PRICE_DESCRIPTION");
        /**
         * DepositFlag, IsDiscountable and IsAgeRequired are the three Boolean properties, and each
         * lives in an INTEGER column as 1 or 0.
         */
        public final static Property DepositFlag = new Property(11, Boolean.class, "DepositFlag", false, "DEPOSIT_FLAG");
        /**
         * Every Double property maps to a REAL column and is bound with bindDouble.
         */
        public final static Property DepositPrice = new Property(12, Double.class, "DepositPrice", false, "DEPOSIT_PRICE");
        public final static Property IsDiscountable = new Property(13, Boolean.class, "IsDiscountable", false, "IS_DISCOUNTABLE");
        public final static Property DiscountArticleNumber = new Property(14, String.class, "DiscountArticleNumber", false, "DISCOUNT_ARTICLE_NUMBER");
        public final static Property DiscountCheckDigit = new Property(15, String.class, "DiscountCheckDigit", false, "DISCOUNT_CHECK_DIGIT");
        public final static Property DiscountDescription = new Property(16, String.class, "DiscountDescription", false, "DISCOUNT_DESCRIPTION");
        public final static Property DiscountGtin = new Property(17, String.class, "DiscountGtin", false, "DISCOUNT_GTIN");
        public final static Property DiscountPercent = new Property(18, Double.class, "DiscountPercent", false, "DISCOUNT_PERCENT");
        public final static Property DiscountPrice = new Property(19, Double.class, "DiscountPrice", false, "DISCOUNT_PRICE");
        public final static Property DiscountQuantity = new Property(20, Integer.class, "DiscountQuantity", false, "DISCOUNT_QUANTITY");
        public final static Property DiscountTemplate = new Property(21, String.class, "DiscountTemplate", false, "DISCOUNT_TEMPLATE");
        public final static Property DiscountWeight = new Property(22, Double.class, "DiscountWeight", false, "DISCOUNT_WEIGHT");
        public final static Property PackingUnit = new Property(23, String.class, "PackingUnit", false, "PACKING_UNIT");
        public final static Property PackShotImageGuid = new Property(24, String.class, "PackShotImageGuid", false, "PACK_SHOT_IMAGE_GUID");
        public final static Property IsAgeRequired = new Property(25, Boolean.class, "IsAgeRequired", false, "IS_AGE_REQUIRED");
        /**
         * RequiredAge is a String in a TEXT column, while IsAgeRequired just above it is a
         * Boolean.
         */
        public final static Property RequiredAge = new Property(26, String.class, "RequiredAge", false, "REQUIRED_AGE");
        public final static Property RetailPrice = new Property(27, Double.class, "RetailPrice", false, "RETAIL_PRICE");
        public final static Property ImageName = new Property(28, String.class, "ImageName", false, "IMAGE_NAME");
        /**
         * ImageUrl has the last ordinal, 29, so a row has 30 columns. A new property would take
         * ordinal 30, bind index 31 and cursor offset offset + 30.
         */
        public final static Property ImageUrl = new Property(29, String.class, "ImageUrl", false, "IMAGE_URL");
    };


    /**
     * Builds the DAO from its configuration alone; the second constructor also hands a DaoSession
     * to AbstractDao.
     */
    public BasketItemModelDao(DaoConfig config) {
        super(config);
    }
    
    public BasketItemModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " keeps the concatenated SQL valid. With true,
        // calling this on an existing table does nothing, while false makes SQLite throw if the
        // table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in Properties ordinal order. Their types follow the Java types: TEXT for
        // String, INTEGER for Long, Integer and Boolean, REAL for Double. Because "_id" is
        // declared INTEGER PRIMARY KEY, it aliases SQLite's rowid, so an insert that leaves it
        // NULL gets a fresh row id.
        db.execSQL("CREATE TABLE " + constraint + "\"BASKET_ITEM_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ARTICLE_GUID\" TEXT," + // 1: ArticleGuid
                "\"ARTICLE_NUMBER\" TEXT," + // 2: ArticleNumber
                "\"FEATURE_NAME\" TEXT," + // 3: FeatureName
                "\"BRAND_NAME\" TEXT," + // 4: BrandName
                "\"LONG_DESCRIPTION\" TEXT," + // 5: LongDescription
                "\"SCANNED_CODE\" TEXT," + // 6: ScannedCode
                "\"GTIN\" TEXT," + // 7: Gtin
                "\"PLUK\" TEXT," + // 8: Pluk
                "\"QUANTITY\" INTEGER," + // 9: Quantity
                "\"BASE_PRICE_DESCRIPTION\" TEXT," + // 10: BasePriceDescription
                "\"DEPOSIT_FLAG\" INTEGER," + // 11: DepositFlag
                "\"DEPOSIT_PRICE\" REAL," + // 12: DepositPrice
                "\"IS_DISCOUNTABLE\" INTEGER," + // 13: IsDiscountable
                "\"DISCOUNT_ARTICLE_NUMBER\" TEXT," + // 14: DiscountArticleNumber
                "\"DISCOUNT_CHECK_DIGIT\" TEXT," + // 15: DiscountCheckDigit
                "\"DISCOUNT_DESCRIPTION\" TEXT," + // 16: DiscountDescription
                "\"DISCOUNT_GTIN\" TEXT," + // 17: DiscountGtin
                "\"DISCOUNT_PERCENT\" REAL," + // 18: DiscountPercent
                "\"DISCOUNT_PRICE\" REAL," + // 19: DiscountPrice
                "\"DISCOUNT_QUANTITY\" INTEGER," + // 20: DiscountQuantity
                "\"DISCOUNT_TEMPLATE\" TEXT," + // 21: DiscountTemplate
                "\"DISCOUNT_WEIGHT\" REAL," + // 22: DiscountWeight
                "\"PACKING_UNIT\" TEXT," + // 23: PackingUnit
                "\"PACK_SHOT_IMAGE_GUID\" TEXT," + // 24: PackShotImageGuid
                "\"IS_AGE_REQUIRED\" INTEGER," + // 25: IsAgeRequired
                "\"REQUIRED_AGE\" TEXT," + // 26: RequiredAge
                "\"RETAIL_PRICE\" REAL," + // 27: RetailPrice
                "\"IMAGE_NAME\" TEXT," + // 28: ImageName
                "\"IMAGE_URL\" TEXT);"); // 29: ImageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS makes dropping a missing table a no-op; without it SQLite throws. Dropping
        // removes every stored row along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BASKET_ITEM_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BasketItemModel entity) {
        // The statement may be reused across entities. Clearing first resets every parameter to
        // NULL, so a field skipped below because it is null is stored as NULL rather than keeping
        // the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, which lets SQLite pick a new row id on insert.
        // updateKeyAfterInsert then copies that id back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Every block below follows the same pattern: the bind index is the ordinal plus one, so
        // ArticleGuid with ordinal 1 binds at index 2, and a null value leaves the parameter NULL.
        String ArticleGuid = entity.getArticleGuid();
        if (ArticleGuid != null) {
            stmt.bindString(2, ArticleGuid);
        }
 
        String ArticleNumber = entity.getArticleNumber();
        if (ArticleNumber != null) {
            stmt.bindString(3, ArticleNumber);
        }
 
        String FeatureName = entity.getFeatureName();
        if (FeatureName != null) {
            stmt.bindString(4, FeatureName);
        }
 
        String BrandName = entity.getBrandName();
        if (BrandName != null) {
            stmt.bindString(5, BrandName);
        }
 
        String LongDescription = entity.getLongDescription();
        if (LongDescription != null) {
            stmt.bindString(6, LongDescription);
        }
 
        String ScannedCode = entity.getScannedCode();
        if (ScannedCode != null) {
            stmt.bindString(7, ScannedCode);
        }
 
        String Gtin = entity.getGtin();
        if (Gtin != null) {
            stmt.bindString(8, Gtin);
        }
 
        String Pluk = entity.getPluk();
        if (Pluk != null) {
            stmt.bindString(9, Pluk);
        }
 
        Integer Quantity = entity.getQuantity();
        if (Quantity != null) {
            // The Integer is unboxed and widened for bindLong, so a quantity of 3 binds as 3L.
            stmt.bindLong(10, Quantity);
        }
 
        String BasePriceDescription = entity.getBasePriceDescription();
        if (BasePriceDescription != null) {
            stmt.bindString(11, BasePriceDescription);
        }
 
        Boolean DepositFlag = entity.getDepositFlag();
        if (DepositFlag != null) {
            // true binds 1L and false binds 0L. readEntity turns any nonzero value back into true
            // and 0 into false.
            stmt.bindLong(12, DepositFlag ? 1L: 0L);
        }
 
        Double DepositPrice = entity.getDepositPrice();
        if (DepositPrice != null) {
            // The Double is unboxed for bindDouble. This is safe only because the null check above
            // comes first.
            stmt.bindDouble(13, DepositPrice);
        }
 
        Boolean IsDiscountable = entity.getIsDiscountable();
        if (IsDiscountable != null) {
            stmt.bindLong(14, IsDiscountable ? 1L: 0L);
        }
 
        String DiscountArticleNumber = entity.getDiscountArticleNumber();
        if (DiscountArticleNumber != null) {
            stmt.bindString(15, DiscountArticleNumber);
        }
 
        String DiscountCheckDigit = entity.getDiscountCheckDigit();
        if (DiscountCheckDigit != null) {
            stmt.bindString(16, DiscountCheckDigit);
        }
 
        String DiscountDescription = entity.getDiscountDescription();
        if (DiscountDescription != null) {
            stmt.bindString(17, DiscountDescription);
        }
 
        String DiscountGtin = entity.getDiscountGtin();
        if (DiscountGtin != null) {
            stmt.bindString(18, DiscountGtin);
        }
 
        Double DiscountPercent = entity.getDiscountPercent();
        if (DiscountPercent != null) {
            stmt.bindDouble(19, DiscountPercent);
        }
 
        Double DiscountPrice = entity.getDiscountPrice();
        if (DiscountPrice != null) {
            stmt.bindDouble(20, DiscountPrice);
        }
 
        Integer DiscountQuantity = entity.getDiscountQuantity();
        if (DiscountQuantity != null) {
            // DiscountQuantity is an Integer, bound the same way as Quantity at index 10.
            stmt.bindLong(21, DiscountQuantity);
        }
 
        String DiscountTemplate = entity.getDiscountTemplate();
        if (DiscountTemplate != null) {
            stmt.bindString(22, DiscountTemplate);
        }
 
        Double DiscountWeight = entity.getDiscountWeight();
        if (DiscountWeight != null) {
            stmt.bindDouble(23, DiscountWeight);
        }
 
        String PackingUnit = entity.getPackingUnit();
        if (PackingUnit != null) {
            stmt.bindString(24, PackingUnit);
        }
 
        String PackShotImageGuid = entity.getPackShotImageGuid();
        if (PackShotImageGuid != null) {
            stmt.bindString(25, PackShotImageGuid);
        }
 
        Boolean IsAgeRequired = entity.getIsAgeRequired();
        if (IsAgeRequired != null) {
            // This follows the same 1L/0L encoding as DepositFlag and IsDiscountable.
            stmt.bindLong(26, IsAgeRequired ? 1L: 0L);
        }
 
        String RequiredAge = entity.getRequiredAge();
        if (RequiredAge != null) {
            stmt.bindString(27, RequiredAge);
        }
 
        Double RetailPrice = entity.getRetailPrice();
        if (RetailPrice != null) {
            stmt.bindDouble(28, RetailPrice);
        }
 
        String ImageName = entity.getImageName();
        if (ImageName != null) {
            stmt.bindString(29, ImageName);
        }
 
        String ImageUrl = entity.getImageUrl();
        if (ImageUrl != null) {
            // Index 30 is the highest bind index and matches ImageUrl's ordinal 29 plus one.
            stmt.bindString(30, ImageUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0 because Id has ordinal 0. The offset lets this entity's
        // columns start partway through a wider cursor. NULL is checked first because getLong on a
        // NULL column returns 0 rather than null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BasketItemModel readEntity(Cursor cursor, int offset) {
        // Arguments go to the all-field constructor positionally, from offset + 0 through offset +
        // 29 in ordinal order. Each column is tested with isNull first, so NULL becomes a null
        // wrapper. For example, DEPOSIT_FLAG 1 gives Boolean true, 0 gives false, and NULL gives
        // null.
        BasketItemModel entity = new BasketItemModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ArticleGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ArticleNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // FeatureName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // BrandName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // LongDescription
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ScannedCode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Gtin
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Pluk
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // Quantity
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // BasePriceDescription
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // DepositFlag
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // DepositPrice
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // IsDiscountable
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // DiscountArticleNumber
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // DiscountCheckDigit
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // DiscountDescription
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // DiscountGtin
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // DiscountPercent
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // DiscountPrice
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // DiscountQuantity
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // DiscountTemplate
            cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22), // DiscountWeight
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // PackingUnit
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // PackShotImageGuid
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0, // IsAgeRequired
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // RequiredAge
            cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27), // RetailPrice
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // ImageName
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // ImageUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BasketItemModel entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets and null handling as the
        // constructing overload. Every setter is called, so a field whose column is NULL is
        // overwritten with null rather than kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArticleGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArticleNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFeatureName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBrandName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLongDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScannedCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGtin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPluk(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setQuantity(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setBasePriceDescription(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // getShort(...) != 0 turns 1 into true and 0 into false. The isNull test keeps a NULL
        // column as null instead of false.
        entity.setDepositFlag(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setDepositPrice(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setIsDiscountable(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setDiscountArticleNumber(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDiscountCheckDigit(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDiscountDescription(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDiscountGtin(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDiscountPercent(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setDiscountPrice(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        // DiscountQuantity is read with getInt, mirroring the widening done by bindLong in
        // bindValues.
        entity.setDiscountQuantity(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setDiscountTemplate(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDiscountWeight(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        entity.setPackingUnit(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPackShotImageGuid(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setIsAgeRequired(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setRequiredAge(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setRetailPrice(cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27));
        entity.setImageName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // The last offset, offset + 29, matches ImageUrl's ordinal and the final constructor
        // argument above.
        entity.setImageUrl(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BasketItemModel entity, long rowId) {
        // Stores the row id SQLite assigned into the entity, so later updates and deletes by key
        // find this row. The same value is returned as the entity's key. For example, inserting
        // with a null id into an empty table yields row id 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BasketItemModel entity) {
        // A null entity yields a null key instead of a NullPointerException. An entity whose id
        // was never set also yields null, because getId returns the unset value.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type may be updated in place,
        // which relies on the setters used by the in-place readEntity overload.
        return true;
    }
    
}
