/*
 * Offers static helpers for a view's padding and top margin. The unscaled variant converts dp to
 * pixels with the app-wide density factor before delegating to setPadding.
 */
package de.rennemex.mlfbase.utility;

import android.view.View;
import android.view.ViewGroup;

import de.rennemex.mlfbase.App;

/**
 * Padding and margin helpers. A side given as -1 keeps its current value.
 */
public class LayoutUtils {

    /** Sets the padding in pixels. */
    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left < 0 ? view.getPaddingLeft() : left,
                top < 0 ? view.getPaddingTop() : top,
                right < 0 ? view.getPaddingRight() : right,
                bottom < 0 ? view.getPaddingBottom() : bottom);
    }

    /** Sets the padding from unscaled values (dp), scaled by the display density. */
    public static void setUnscaledPadding(View view, int left, int top, int right, int bottom) {
        setPadding(view, scale(left), scale(top), scale(right), scale(bottom));
    }

    /** Sets the top margin in pixels. */
    public static void setTopMargin(View view, int topMargin) {
        // The cast only works when the parent's layout params carry margins; other params throw
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = topMargin;
        // Passing the params back makes the view request a new layout, so the margin takes effect.
        view.setLayoutParams(params);
    }

    private static int scale(int value) {
        // Negative values pass through unscaled so that -1 still means "keep". At scale 1.5, 3
        // gives 4 (4.5 truncated) and -1 stays -1.
        return value < 0 ? value : (int) (value * App.getInstance().scale);
    }
}
