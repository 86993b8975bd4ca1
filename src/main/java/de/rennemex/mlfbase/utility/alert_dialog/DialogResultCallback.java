/*
 * A single method: the dialog passes in the entered text and acts on the returned
 * TextDialogResult.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

/**
 * Checks the text entered in a text dialog when its positive button is pressed; the result tells
 * the dialog whether to close or what to show next. It must not return null.
 */
public interface DialogResultCallback {
    TextDialogResult result(String text);
}
