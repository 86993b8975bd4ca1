/*
 * Keeps one lazily created LruCache sized from the app context. Clearing a single URL goes through
 * the image loader's Picasso, while clearing everything goes through this cache.
 */
package de.rennemex.mlfbase.utility.picasso;

import com.squareup.picasso.LruCache;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.PEImageLoader;

/** The memory cache of the app's Picasso instance. */
public class PicassoCacheUtils {
    private static LruCache cache;

    public static synchronized LruCache getCache() {
        if (cache == null) {
            cache = new LruCache(App.getInstance());
        }
        return cache;
    }

    public static void clearCache(String url) {
        PEImageLoader.getInstance().getPicasso().invalidate(url);
    }

    public static void clearCache() {
        getCache().clear();
    }
}
