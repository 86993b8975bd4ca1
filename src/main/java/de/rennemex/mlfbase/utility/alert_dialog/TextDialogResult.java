/*
 * A plain mutable holder with public fields, which a DialogResultCallback fills in through one of
 * two constructors.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

/**
 * Answer of a DialogResultCallback: close the dialog, or keep it open with a new message, a new
 * positive button text and, if refreshInput is set, an emptied input.
 */
public class TextDialogResult {
    public boolean close;
    public String message;
    public String yes;
    public boolean refreshInput;

    /**
     * The short form for a plain close or a message only: yes stays null and refreshInput stays
     * false.
     */
    public TextDialogResult(boolean _close, String _message) {
        this(_close, _message, null, false);
    }

    public TextDialogResult(boolean _close, String _message, String _yes, boolean _refreshInput) {
        close = _close;
        message = _message;
        yes = _yes;
        refreshInput = _refreshInput;
    }
}
