/*
 * Mutable holder for one row of ADVERTISING_MODEL, persisted through the AdvertisingModelDao that
 * DaoMaster registers; every field is a boxed type, so any column can be absent as null.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "ADVERTISING_MODEL".
 */
public class AdvertisingModel {

    /**
     * Row key; null after the empty constructor, like every other field.
     */
    private Long id;
    private String FeatureName;
    private String ArticleNumber;
    private Long NextDisplay;
    private Boolean IsLastDisplayed;

    public AdvertisingModel() {
    }

    public AdvertisingModel(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order; swapping the two String arguments compiles but stores the
     * feature name as the article number.
     */
    public AdvertisingModel(Long id, String FeatureName, String ArticleNumber, Long NextDisplay, Boolean IsLastDisplayed) {
        this.id = id;
        this.FeatureName = FeatureName;
        this.ArticleNumber = ArticleNumber;
        this.NextDisplay = NextDisplay;
        this.IsLastDisplayed = IsLastDisplayed;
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

    public String getArticleNumber() {
        return ArticleNumber;
    }

    public void setArticleNumber(String ArticleNumber) {
        this.ArticleNumber = ArticleNumber;
    }

    public Long getNextDisplay() {
        return NextDisplay;
    }

    public void setNextDisplay(Long NextDisplay) {
        this.NextDisplay = NextDisplay;
    }

    /**
     * Unboxing the returned Boolean in a condition throws NullPointerException when the field was
     * never set.
     */
    public Boolean getIsLastDisplayed() {
        return IsLastDisplayed;
    }

    public void setIsLastDisplayed(Boolean IsLastDisplayed) {
        this.IsLastDisplayed = IsLastDisplayed;
    }

}
