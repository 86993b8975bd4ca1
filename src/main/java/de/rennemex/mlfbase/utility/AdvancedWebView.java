/*
 * Adds no behaviour to WebView. Its three constructors mirror WebView's, and layout inflation uses
 * the one taking a context and attributes.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that the app's layouts declare. Its users set it up through the WebView API.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
