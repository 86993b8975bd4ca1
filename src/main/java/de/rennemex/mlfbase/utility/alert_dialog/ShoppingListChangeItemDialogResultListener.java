/*
 * Callback receiving the edited name, quantity and chosen button from the shopping-list dialog.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

public interface ShoppingListChangeItemDialogResultListener {
    void dialogResult(ShoppingListChangeItemDialogResult dr);
}
