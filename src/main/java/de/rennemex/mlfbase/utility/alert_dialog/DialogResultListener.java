/*
 * A single-method callback that receives the DialogResult a dialog closed with.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

/**
 * Called once with the button that closed the dialog.
 */
public interface DialogResultListener {
    void dialogResult(DialogResult result);
}
