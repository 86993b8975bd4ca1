/*
 * Holds only a nullable id for a SHOPPING_LIST_MODEL row; it carries no other data.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "SHOPPING_LIST_MODEL".
 */
public class ShoppingListModel {

    private Long id;

    public ShoppingListModel() {
    }

    public ShoppingListModel(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
