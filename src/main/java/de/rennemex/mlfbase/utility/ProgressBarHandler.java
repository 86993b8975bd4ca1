/*
 * Adds an overlay to the activity's root content view and toggles only its visibility afterwards.
 * Build it after the activity's content has been set, since the overlay is appended to that view.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.rennemex.mlfbase.R;

/**
 * A busy indicator laid over the whole content of an activity; while it shows, the content below
 * takes no touches. Created hidden.
 */
public class ProgressBarHandler {
    private final View overlay;

    public ProgressBarHandler(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Inflating with attachToRoot false gives the overlay layout params from the content view
        // without attaching it, and addView then puts it last, on top.
        overlay = LayoutInflater.from(activity).inflate(R.layout.progressbar_handler, content, false);
        content.addView(overlay);
        // Starts hidden, so the overlay takes no space or touches until show().
        hide();
    }

    public void show() {
        overlay.setVisibility(View.VISIBLE);
    }

    public void hide() {
        overlay.setVisibility(View.GONE);
    }
}
