/*
 * Mutable holder for one row of BASKET_ITEM_MODEL, persisted through the BasketItemModelDao that
 * DaoMaster registers. Each getter and setter returns or stores the value unchanged, with no
 * checks. Every field uses a boxed type, so any of them can be null, and all are null after the
 * empty or key-only constructor. The class keeps Object's equals and hashCode, so two items with
 * the same values are distinct entries in a set or map.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "BASKET_ITEM_MODEL".
 */
public class BasketItemModel {

    /**
     * Row key; null until assigned.
     */
    private Long id;
    private String ArticleGuid;
    private String ArticleNumber;
    private String FeatureName;
    private String BrandName;
    private String LongDescription;
    private String ScannedCode;
    private String Gtin;
    private String Pluk;
    /**
     * Integer, not int: reading it into an int throws NullPointerException when no quantity was
     * set.
     */
    private Integer Quantity;
    private String BasePriceDescription;
    /**
     * DepositFlag and DepositPrice are independent fields; nothing here keeps the price null or
     * zero when the flag is false.
     */
    private Boolean DepositFlag;
    private Double DepositPrice;
    private Boolean IsDiscountable;
    private String DiscountArticleNumber;
    private String DiscountCheckDigit;
    private String DiscountDescription;
    private String DiscountGtin;
    /**
     * DiscountPercent and DiscountPrice are both Double and sit next to each other in the full
     * constructor, so swapped arguments compile without error.
     */
    private Double DiscountPercent;
    private Double DiscountPrice;
    private Integer DiscountQuantity;
    private String DiscountTemplate;
    private Double DiscountWeight;
    private String PackingUnit;
    private String PackShotImageGuid;
    /**
     * The age is held as text in RequiredAge, apart from the IsAgeRequired flag, so comparing it
     * with a number means parsing it first.
     */
    private Boolean IsAgeRequired;
    private String RequiredAge;
    /**
     * Prices are Double, so sums follow binary floating point: 0.1 + 0.2 yields
     * 0.30000000000000004.
     */
    private Double RetailPrice;
    private String ImageName;
    private String ImageUrl;

    /**
     * Leaves every field null, including id.
     */
    public BasketItemModel() {
    }

    public BasketItemModel(Long id) {
        this.id = id;
    }

    /**
     * Takes all thirty values positionally in field order; adjacent String parameters such as
     * ArticleGuid and ArticleNumber, or Gtin and Pluk, can be swapped without a compile error, and
     * any reordering must be matched at every call.
     */
    public BasketItemModel(Long id, String ArticleGuid, String ArticleNumber, String FeatureName, String BrandName, String LongDescription, String ScannedCode, String Gtin, String Pluk, Integer Quantity, String BasePriceDescription, Boolean DepositFlag, Double DepositPrice, Boolean IsDiscountable, String DiscountArticleNumber, String DiscountCheckDigit, String DiscountDescription, String DiscountGtin, Double DiscountPercent, Double DiscountPrice, Integer DiscountQuantity, String DiscountTemplate, Double DiscountWeight, String PackingUnit, String PackShotImageGuid, Boolean IsAgeRequired, String RequiredAge, Double RetailPrice, String ImageName, String ImageUrl) {
        this.id = id;
        this.ArticleGuid = ArticleGuid;
        this.ArticleNumber = ArticleNumber;
        this.FeatureName = FeatureName;
        this.BrandName = BrandName;
        this.LongDescription = LongDescription;
        this.ScannedCode = ScannedCode;
        this.Gtin = Gtin;
        this.Pluk = Pluk;
        this.Quantity = Quantity;
        this.BasePriceDescription = BasePriceDescription;
        this.DepositFlag = DepositFlag;
        this.DepositPrice = DepositPrice;
        this.IsDiscountable = IsDiscountable;
        this.DiscountArticleNumber = DiscountArticleNumber;
        this.DiscountCheckDigit = DiscountCheckDigit;
        this.DiscountDescription = DiscountDescription;
        this.DiscountGtin = DiscountGtin;
        this.DiscountPercent = DiscountPercent;
        this.DiscountPrice = DiscountPrice;
        this.DiscountQuantity = DiscountQuantity;
        this.DiscountTemplate = DiscountTemplate;
        this.DiscountWeight = DiscountWeight;
        this.PackingUnit = PackingUnit;
        this.PackShotImageGuid = PackShotImageGuid;
        this.IsAgeRequired = IsAgeRequired;
        this.RequiredAge = RequiredAge;
        this.RetailPrice = RetailPrice;
        this.ImageName = ImageName;
        this.ImageUrl = ImageUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getArticleGuid() {
        return ArticleGuid;
    }

    public void setArticleGuid(String ArticleGuid) {
        this.ArticleGuid = ArticleGuid;
    }

    public String getArticleNumber() {
        return ArticleNumber;
    }

    public void setArticleNumber(String ArticleNumber) {
        this.ArticleNumber = ArticleNumber;
    }

    public String getFeatureName() {
        return FeatureName;
    }

    public void setFeatureName(String FeatureName) {
        this.FeatureName = FeatureName;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String BrandName) {
        this.BrandName = BrandName;
    }

    public String getLongDescription() {
        return LongDescription;
    }

    public void setLongDescription(String LongDescription) {
        this.LongDescription = LongDescription;
    }

    public String getScannedCode() {
        return ScannedCode;
    }

    public void setScannedCode(String ScannedCode) {
        this.ScannedCode = ScannedCode;
    }

    public String getGtin() {
        return Gtin;
    }

    public void setGtin(String Gtin) {
        this.Gtin = Gtin;
    }

    public String getPluk() {
        return Pluk;
    }

    public void setPluk(String Pluk) {
        this.Pluk = Pluk;
    }

    public Integer getQuantity() {
        return Quantity;
    }

    public void setQuantity(Integer Quantity) {
        this.Quantity = Quantity;
    }

    public String getBasePriceDescription() {
        return BasePriceDescription;
    }

    public void setBasePriceDescription(String BasePriceDescription) {
        this.BasePriceDescription = BasePriceDescription;
    }

    /**
     * Using the result directly in an if throws NullPointerException when the flag was never set,
     * whereas Boolean.TRUE.equals(...) treats null as false.
     */
    public Boolean getDepositFlag() {
        return DepositFlag;
    }

    public void setDepositFlag(Boolean DepositFlag) {
        this.DepositFlag = DepositFlag;
    }

    public Double getDepositPrice() {
        return DepositPrice;
    }

    public void setDepositPrice(Double DepositPrice) {
        this.DepositPrice = DepositPrice;
    }

    /**
     * Null here is distinct from false; the getter supplies no default.
     */
    public Boolean getIsDiscountable() {
        return IsDiscountable;
    }

    public void setIsDiscountable(Boolean IsDiscountable) {
        this.IsDiscountable = IsDiscountable;
    }

    public String getDiscountArticleNumber() {
        return DiscountArticleNumber;
    }

    public void setDiscountArticleNumber(String DiscountArticleNumber) {
        this.DiscountArticleNumber = DiscountArticleNumber;
    }

    public String getDiscountCheckDigit() {
        return DiscountCheckDigit;
    }

    public void setDiscountCheckDigit(String DiscountCheckDigit) {
        this.DiscountCheckDigit = DiscountCheckDigit;
    }

    public String getDiscountDescription() {
        return DiscountDescription;
    }

    public void setDiscountDescription(String DiscountDescription) {
        this.DiscountDescription = DiscountDescription;
    }

    public String getDiscountGtin() {
        return DiscountGtin;
    }

    public void setDiscountGtin(String DiscountGtin) {
        this.DiscountGtin = DiscountGtin;
    }

    public Double getDiscountPercent() {
        return DiscountPercent;
    }

    public void setDiscountPercent(Double DiscountPercent) {
        this.DiscountPercent = DiscountPercent;
    }

    public Double getDiscountPrice() {
        return DiscountPrice;
    }

    public void setDiscountPrice(Double DiscountPrice) {
        this.DiscountPrice = DiscountPrice;
    }

    /**
     * DiscountQuantity is an Integer like Quantity and can likewise be null.
     */
    public Integer getDiscountQuantity() {
        return DiscountQuantity;
    }

    public void setDiscountQuantity(Integer DiscountQuantity) {
        this.DiscountQuantity = DiscountQuantity;
    }

    public String getDiscountTemplate() {
        return DiscountTemplate;
    }

    public void setDiscountTemplate(String DiscountTemplate) {
        this.DiscountTemplate = DiscountTemplate;
    }

    public Double getDiscountWeight() {
        return DiscountWeight;
    }

    public void setDiscountWeight(Double DiscountWeight) {
        this.DiscountWeight = DiscountWeight;
    }

    public String getPackingUnit() {
        return PackingUnit;
    }

    public void setPackingUnit(String PackingUnit) {
        this.PackingUnit = PackingUnit;
    }

    public String getPackShotImageGuid() {
        return PackShotImageGuid;
    }

    public void setPackShotImageGuid(String PackShotImageGuid) {
        this.PackShotImageGuid = PackShotImageGuid;
    }

    public Boolean getIsAgeRequired() {
        return IsAgeRequired;
    }

    public void setIsAgeRequired(Boolean IsAgeRequired) {
        this.IsAgeRequired = IsAgeRequired;
    }

    /**
     * Returns the text as stored, which may be null or empty even when getIsAgeRequired() is true.
     */
    public String getRequiredAge() {
        return RequiredAge;
    }

    public void setRequiredAge(String RequiredAge) {
        this.RequiredAge = RequiredAge;
    }

    public Double getRetailPrice() {
        return RetailPrice;
    }

    /**
     * Stores the value as given; negative amounts or NaN are not rejected.
     */
    public void setRetailPrice(Double RetailPrice) {
        this.RetailPrice = RetailPrice;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String ImageName) {
        this.ImageName = ImageName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    /**
     * Like every setter here, stores the string without checking its format.
     */
    public void setImageUrl(String ImageUrl) {
        this.ImageUrl = ImageUrl;
    }

}
