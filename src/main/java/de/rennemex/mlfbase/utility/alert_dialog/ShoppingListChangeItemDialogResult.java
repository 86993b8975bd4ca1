package de.rennemex.mlfbase.utility.alert_dialog;

public class ShoppingListChangeItemDialogResult {
    public String name;
    public String quantity;
    public DialogResult result;

    /**
     * _quantityName is stored as name, the edited item name text.
     */
    public ShoppingListChangeItemDialogResult(String _quantityName, String _quantity, DialogResult _result) {
        name = _quantityName;
        quantity = _quantity;
        result = _result;
    }
}
