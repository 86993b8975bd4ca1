/*
 * Makes links in a TextView clickable, sending URLs that start with "http" to the subclass's
 * onLinkClick on finger-up. Other link schemes and all other touch actions fall through to
 * LinkMovementMethod's default handling.
 */
package de.rennemex.mlfbase.utility;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class TextViewLinkHandler extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into text layout coordinates. For example, a touch at x 50
            // with left padding 10 and scroll 0 maps to 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                // The prefix test is case-insensitive, so "https" and "HTTP" links also match.
                if (link[0].getURL().toLowerCase().startsWith("http")) {
                    onLinkClick(link[0].getURL());
                } else {
                    return super.onTouchEvent(widget, buffer, event);
                }
            }
            // Finger-up is consumed even when no link lies under the touch.
            return true;
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    public abstract void onLinkClick(String link);
}
