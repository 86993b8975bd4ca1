package de.rennemex.mlfbase;

/**
 * Entity mapped to table "SHOPPING_LIST_MODEL".
 */
public class ShoppingListModel {

    private Long id;
    private String ItemName;
    private Integer Quantity;
    private Integer MinQuantity;
    private Integer MaxQuantity;
    private Integer QuantityStep;
    private String QuantityUnit;
    private String Origin;
    private Integer CellMode;
    private String ArticleGuid;
    private String FromModule;

    public ShoppingListModel() {
    }

    public ShoppingListModel(Long id) {
        this.id = id;
    }

    public ShoppingListModel(Long id, String ItemName, Integer Quantity, Integer MinQuantity, Integer MaxQuantity, Integer QuantityStep, String QuantityUnit, String Origin, Integer CellMode, String ArticleGuid, String FromModule) {
        this.id = id;
        this.ItemName = ItemName;
        this.Quantity = Quantity;
        this.MinQuantity = MinQuantity;
        this.MaxQuantity = MaxQuantity;
        this.QuantityStep = QuantityStep;
        this.QuantityUnit = QuantityUnit;
        this.Origin = Origin;
        this.CellMode = CellMode;
        this.ArticleGuid = ArticleGuid;
        this.FromModule = FromModule;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public Integer getQuantity() {
        return Quantity;
    }

    public void setQuantity(Integer Quantity) {
        this.Quantity = Quantity;
    }

    public Integer getMinQuantity() {
        return MinQuantity;
    }

    public void setMinQuantity(Integer MinQuantity) {
        this.MinQuantity = MinQuantity;
    }

    public Integer getMaxQuantity() {
        return MaxQuantity;
    }

    public void setMaxQuantity(Integer MaxQuantity) {
        this.MaxQuantity = MaxQuantity;
    }

    public Integer getQuantityStep() {
        return QuantityStep;
    }

    public void setQuantityStep(Integer QuantityStep) {
        this.QuantityStep = QuantityStep;
    }

    public String getQuantityUnit() {
        return QuantityUnit;
    }

    public void setQuantityUnit(String QuantityUnit) {
        this.QuantityUnit = QuantityUnit;
    }

    public String getOrigin() {
        return Origin;
    }

    public void setOrigin(String Origin) {
        this.Origin = Origin;
    }

    public Integer getCellMode() {
        return CellMode;
    }

    public void setCellMode(Integer CellMode) {
        this.CellMode = CellMode;
    }

    public String getArticleGuid() {
        return ArticleGuid;
    }

    public void setArticleGuid(String ArticleGuid) {
        this.ArticleGuid = ArticleGuid;
    }

    public String getFromModule() {
        return FromModule;
    }

    public void setFromModule(String FromModule) {
        this.FromModule = FromModule;
    }

}
