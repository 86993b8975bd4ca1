/*
 * Wraps a non-cancelable, untitled Dialog with a text line; show and hide map to show and dismiss.
 */
package de.rennemex.mlfbase.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import de.rennemex.mlfbase.R;

/**
 * A modal busy dialog with a text, e.g. while the data of a new content group loads. The context
 * must be an activity.
 */
public class ProgressBarWithTextHandler {
    private final Dialog dialog;

    public ProgressBarWithTextHandler(Context context, String text) {
        dialog = new Dialog(context);
        // Window features must be requested before setContentView, otherwise Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progressbar_with_text);
        // Back and outside touches cannot close the dialog; only hide() can.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.progressbar_text)).setText(text);
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }
}
