/*
 * Serializable pair of an article's display name and scanned EAN, fixed at construction in public
 * fields.
 */
package de.rennemex.mlfbase.utility.shopping_list;

import java.io.Serializable;

/**
 * A scanned article handed from the shopping-list scanner to the shopping list.
 */
public class ShoppingListArticleDto implements Serializable {
    public String name;
    public String ean;

    public ShoppingListArticleDto(String name, String ean) {
        this.name = name;
        this.ean = ean;
    }
}
