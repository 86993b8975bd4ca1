/*
 * Holds mutable data in public fields, with no checks on its values.
 */
package de.rennemex.mlfbase.utility;

/**
 * One article on its way to the shopping list: its key, its title and how many to add.
 */
public class RecipeIngredient {
    public String articleGuid;
    public String title;
    public int quantity;
}
