/*
 * Holds one row of the SHOPPING_LIST_V2_MODEL table as a mutable bean: a key, six text fields, one
 * flag and one numeric timestamp, all nullable. ShoppingListV2ModelDao reads and writes these
 * objects by position.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "SHOPPING_LIST_V2_MODEL".
 */
public class ShoppingListV2Model {

    /**
     * Null until inserted; afterwards holds the row id the database assigned.
     */
    private Long id;
    private String ArticleGuid;
    private String ItemName;
    /**
     * Stored as TEXT, not as a number, so any string value is kept exactly as given.
     */
    private String Quantity;
    /**
     * Saved by the DAO as INTEGER 1 or 0; null stays NULL and is neither true nor false.
     */
    private Boolean Checked;
    private Long Timestamp;
    private String Origin;
    private String OriginFeatureName;
    private String EanNumber;

    public ShoppingListV2Model() {
    }

    public ShoppingListV2Model(Long id) {
        this.id = id;
    }

    /**
     * The argument order follows the table's column order, which ShoppingListV2ModelDao.readEntity
     * fills by position. Swapping two String parameters would silently swap their data.
     */
    public ShoppingListV2Model(Long id, String ArticleGuid, String ItemName, String Quantity, Boolean Checked, Long Timestamp, String Origin, String OriginFeatureName, String EanNumber) {
        this.id = id;
        this.ArticleGuid = ArticleGuid;
        this.ItemName = ItemName;
        this.Quantity = Quantity;
        this.Checked = Checked;
        this.Timestamp = Timestamp;
        this.Origin = Origin;
        this.OriginFeatureName = OriginFeatureName;
        this.EanNumber = EanNumber;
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

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String Quantity) {
        this.Quantity = Quantity;
    }

    public Boolean getChecked() {
        return Checked;
    }

    public void setChecked(Boolean Checked) {
        this.Checked = Checked;
    }

    public Long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(Long Timestamp) {
        this.Timestamp = Timestamp;
    }

    public String getOrigin() {
        return Origin;
    }

    public void setOrigin(String Origin) {
        this.Origin = Origin;
    }

    public String getOriginFeatureName() {
        return OriginFeatureName;
    }

    public void setOriginFeatureName(String OriginFeatureName) {
        this.OriginFeatureName = OriginFeatureName;
    }

    public String getEanNumber() {
        return EanNumber;
    }

    public void setEanNumber(String EanNumber) {
        this.EanNumber = EanNumber;
    }

}
