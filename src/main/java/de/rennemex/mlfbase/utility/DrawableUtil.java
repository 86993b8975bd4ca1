package de.rennemex.mlfbase.utility;

import de.rennemex.mlfbase.R;

public class DrawableUtil {

    public static int getAppIconResourceId() {
        return R.drawable.ic_launcher;
    }
}
