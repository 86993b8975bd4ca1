/*
 * Serializable holder for one basket line that also derives its prices: getUnitPrice chooses
 * between discount and retail price, and getPosPrice and getPosDepositPrice scale that by the
 * quantity. Every field starts null and the price methods unbox the ones they read, so those must
 * be set first. The getters and setters pass values through unchanged, with no checks.
 */
package de.rennemex.mlfbase.utility.scango;

import java.io.Serializable;

/**
 * One basket position as the screens pass it around (intent extras); BasketItemModel is its
 * database row, Utils maps between the two. The types are the row's boxed types, so unset
 * columns stay null.
 */
public class BasketItem implements Serializable {
    private Long id;
    private String articleGuid;
    private String articleNumber;
    private String featureName;
    private String brandName;
    private String longDescription;
    private String scannedCode;
    private String gtin;
    private String pluk;
    /**
     * Multiplier for both position prices; there is no range check, so 0 gives 0 and a negative
     * quantity gives a negative total.
     */
    private Integer quantity;
    private String basePriceDescription;
    /**
     * Read first by getPosDepositPrice; depositPrice and quantity are read only when it is true.
     */
    private Boolean depositFlag;
    /**
     * Read by getPosDepositPrice only when depositFlag is true, as the deposit of one unit.
     */
    private Double depositPrice;
    private Boolean isDiscountable;
    private String discountArticleNumber;
    private String discountCheckDigit;
    private String discountDescription;
    private String discountGtin;
    /**
     * Only its sign matters for the unit price: above 0 selects discountPrice. formatDiscountText
     * shows its truncated whole part.
     */
    private Double discountPercent;
    /**
     * Read only when discountPercent is above 0; it is the unit price itself, not an amount
     * subtracted from retailPrice.
     */
    private Double discountPrice;
    private Integer discountQuantity;
    private String discountTemplate;
    private Double discountWeight;
    private String packingUnit;
    private Boolean isAgeRequired;
    /**
     * Held as text and put in for {Alter} by formatRequiredAgeText, which needs it non-null.
     */
    private String requiredAge;
    /**
     * Used by getUnitPrice whenever discountPercent is 0 or below, so it must be set for items
     * without a discount.
     */
    private Double retailPrice;
    private String imageName;
    private String imageUrl;

    /**
     * Leaves all fields null; deserialization restores the fields directly, so this constructor
     * runs only for items built in code.
     */
    public BasketItem() {
    }

    /**
     * The price of one unit: the discount price when a discount applies, else the retail price.
     */
    public double getUnitPrice() {
        // Worked: discountPercent 20, discountPrice 1.60 and retailPrice 2.00 give 1.60;
        // discountPercent 0 or negative gives 2.00. discountPercent and the chosen price are
        // unboxed, so a null one throws NullPointerException, while the price not chosen may stay
        // null.
        return discountPercent > 0 ? discountPrice : retailPrice;
    }

    /**
     * The position's price: the unit price times the quantity. A deposit is not included.
     */
    public double getPosPrice() {
        // Worked: unit price 1.60 and quantity 3 give about 4.80; the double may carry a binary
        // rounding residue, which two-decimal formatting hides. A null quantity throws
        // NullPointerException on unboxing.
        return getUnitPrice() * quantity;
    }

    /**
     * The deposit of the position: deposit price times quantity, 0 without a deposit.
     */
    public double getPosDepositPrice() {
        // Worked: depositFlag true, depositPrice 0.25 and quantity 6 give 1.50. With depositFlag
        // false the result is 0 without reading depositPrice or quantity, so they may be null
        // then; a null depositFlag throws NullPointerException.
        return depositFlag ? depositPrice * quantity : 0d;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getArticleGuid() {
        return articleGuid;
    }

    public void setArticleGuid(String articleGuid) {
        this.articleGuid = articleGuid;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getScannedCode() {
        return scannedCode;
    }

    public void setScannedCode(String scannedCode) {
        this.scannedCode = scannedCode;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public String getPluk() {
        return pluk;
    }

    public void setPluk(String pluk) {
        this.pluk = pluk;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getBasePriceDescription() {
        return basePriceDescription;
    }

    public void setBasePriceDescription(String basePriceDescription) {
        this.basePriceDescription = basePriceDescription;
    }

    public Boolean getDepositFlag() {
        return depositFlag;
    }

    public void setDepositFlag(Boolean depositFlag) {
        this.depositFlag = depositFlag;
    }

    public Double getDepositPrice() {
        return depositPrice;
    }

    public void setDepositPrice(Double depositPrice) {
        this.depositPrice = depositPrice;
    }

    public Boolean getIsDiscountable() {
        return isDiscountable;
    }

    public void setIsDiscountable(Boolean isDiscountable) {
        this.isDiscountable = isDiscountable;
    }

    public String getDiscountArticleNumber() {
        return discountArticleNumber;
    }

    public void setDiscountArticleNumber(String discountArticleNumber) {
        this.discountArticleNumber = discountArticleNumber;
    }

    public String getDiscountCheckDigit() {
        return discountCheckDigit;
    }

    public void setDiscountCheckDigit(String discountCheckDigit) {
        this.discountCheckDigit = discountCheckDigit;
    }

    public String getDiscountDescription() {
        return discountDescription;
    }

    public void setDiscountDescription(String discountDescription) {
        this.discountDescription = discountDescription;
    }

    public String getDiscountGtin() {
        return discountGtin;
    }

    public void setDiscountGtin(String discountGtin) {
        this.discountGtin = discountGtin;
    }

    public Double getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(Double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Integer getDiscountQuantity() {
        return discountQuantity;
    }

    public void setDiscountQuantity(Integer discountQuantity) {
        this.discountQuantity = discountQuantity;
    }

    public String getDiscountTemplate() {
        return discountTemplate;
    }

    public void setDiscountTemplate(String discountTemplate) {
        this.discountTemplate = discountTemplate;
    }

    public Double getDiscountWeight() {
        return discountWeight;
    }

    public void setDiscountWeight(Double discountWeight) {
        this.discountWeight = discountWeight;
    }

    public String getPackingUnit() {
        return packingUnit;
    }

    public void setPackingUnit(String packingUnit) {
        this.packingUnit = packingUnit;
    }

    public Boolean getIsAgeRequired() {
        return isAgeRequired;
    }

    public void setIsAgeRequired(Boolean isAgeRequired) {
        this.isAgeRequired = isAgeRequired;
    }

    public String getRequiredAge() {
        return requiredAge;
    }

    public void setRequiredAge(String requiredAge) {
        this.requiredAge = requiredAge;
    }

    public Double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(Double retailPrice) {
        this.retailPrice = retailPrice;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
