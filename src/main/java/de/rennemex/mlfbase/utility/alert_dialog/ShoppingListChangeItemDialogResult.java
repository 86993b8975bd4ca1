/*
 * Holds the name and quantity text left in the shopping-list edit dialog, plus which button closed
 * it.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

public class ShoppingListChangeItemDialogResult {
    public String name;
    public String quantity;
    public DialogResult result;

    public ShoppingListChangeItemDialogResult(String _name, String _quantity, DialogResult _result) {
        name = _name;
        quantity = _quantity;
        result = _result;
    }
}
