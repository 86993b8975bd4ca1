/*
 * Mutable holder for one row of CACHE_MODEL, filled and read by CacheModelDao: its full
 * constructor and setters receive the columns in DAO order, and its getters feed bindValues when
 * rows are written. All fields are boxed, so any column that is NULL in the database comes back as
 * null here.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "CACHE_MODEL".
 */
public class CacheModel {

    private Long id;
    private String FeatureName;
    private String FeatureType;
    private String Category;
    private String URL;
    private String Value;
    private Integer Priority;
    /**
     * The three timestamps are stored as INTEGER columns; the class does no conversion, so their
     * unit is whatever the callers write.
     */
    private Long CreatedDate;
    private Long UpdateDate;
    private Long LastUsed;
    private String Hash;

    public CacheModel() {
    }

    public CacheModel(Long id) {
        this.id = id;
    }

    /**
     * Parameter order must equal the column order 0 to 10 that CacheModelDao.readEntity passes
     * positionally; moving one parameter shifts the values after it into the wrong fields, mostly
     * without a compile error, since six are Strings and four are Longs.
     */
    public CacheModel(Long id, String FeatureName, String FeatureType, String Category, String URL, String Value, Integer Priority, Long CreatedDate, Long UpdateDate, Long LastUsed, String Hash) {
        this.id = id;
        this.FeatureName = FeatureName;
        this.FeatureType = FeatureType;
        this.Category = Category;
        this.URL = URL;
        this.Value = Value;
        this.Priority = Priority;
        this.CreatedDate = CreatedDate;
        this.UpdateDate = UpdateDate;
        this.LastUsed = LastUsed;
        this.Hash = Hash;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFeatureName() {
        return FeatureName;
    }

    public void setFeatureName(String FeatureName) {
        this.FeatureName = FeatureName;
    }

    public String getFeatureType() {
        return FeatureType;
    }

    public void setFeatureType(String FeatureType) {
        this.FeatureType = FeatureType;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String Category) {
        this.Category = Category;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }

    /**
     * Null when the row's PRIORITY column is NULL, so unboxing needs a check.
     */
    public Integer getPriority() {
        return Priority;
    }

    public void setPriority(Integer Priority) {
        this.Priority = Priority;
    }

    public Long getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(Long CreatedDate) {
        this.CreatedDate = CreatedDate;
    }

    public Long getUpdateDate() {
        return UpdateDate;
    }

    public void setUpdateDate(Long UpdateDate) {
        this.UpdateDate = UpdateDate;
    }

    public Long getLastUsed() {
        return LastUsed;
    }

    public void setLastUsed(Long LastUsed) {
        this.LastUsed = LastUsed;
    }

    /**
     * The hash is stored as given; nothing here computes it or checks it against Value.
     */
    public String getHash() {
        return Hash;
    }

    public void setHash(String Hash) {
        this.Hash = Hash;
    }

}
