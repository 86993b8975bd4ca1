/*
 * Callback interface; visible is true once the keyboard has opened.
 */
package de.rennemex.mlfbase.utility;

/**
 * Told when the soft keyboard opens or closes.
 */
public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
