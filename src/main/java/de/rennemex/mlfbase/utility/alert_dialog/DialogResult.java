/*
 * Button outcome passed to dialog listeners; the shopping-list delete button reports CANCEL.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

public enum DialogResult {
    YES, NO, CANCEL
}
