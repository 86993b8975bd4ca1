package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

public class UrlUtils {
    public static String addHttpProtocol(String url) {
        if (TextUtils.isEmpty(url))
            return url;

        return !url.toLowerCase().startsWith("http") ? "http://" + url : url;
    }
}
