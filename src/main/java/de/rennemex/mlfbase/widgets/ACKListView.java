/*
 * ListView subclass with only the layout-inflation constructor and no behaviour of its own.
 */
package de.rennemex.mlfbase.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list view of the app's list screens, declared in their layouts.
 */
public class ACKListView extends ListView {

    public ACKListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
