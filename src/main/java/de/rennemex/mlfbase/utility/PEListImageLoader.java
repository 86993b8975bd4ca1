/*
 * Each call to loadImageList starts a new background thread that downloads the URLs one after
 * another through PEImageLoader's shared Picasso. Each image is recorded with the hash and expiry
 * the caller supplied. All listener callbacks run on that background thread, not the UI thread.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a set of images off the UI thread and records each with its new hash and expiration
 * date.
 */
public class PEListImageLoader {
    private static PEListImageLoader instance;

    public interface OnImageSetDownloading {
        void onItemDownloaded(int index, Bitmap bitmap);

        void onSetDownloaded(HashMap<String, Bitmap> images);

        void onComplete(String setName, Bitmap image);

        void onFailed();
    }

    public static synchronized PEListImageLoader getInstance() {
        if (instance == null) {
            instance = new PEListImageLoader();
        }
        return instance;
    }

    /** urlToHashAndExpiration: for each URL the new hash and expiration date. */
    public void loadImageList(final HashMap<String, Pair<String, Long>> urlToHashAndExpiration, final OnImageSetDownloading listener) {
        new Thread(() -> {
            HashMap<String, Bitmap> images = new HashMap<>();
            // Only successful downloads advance the index, and HashMap iteration order is
            // unspecified, so the index is a running count of successes, not a position in the
            // caller's map.
            int index = 0;
            for (Map.Entry<String, Pair<String, Long>> entry : urlToHashAndExpiration.entrySet()) {
                try {
                    Bitmap bitmap = PEImageLoader.getInstance().getPicasso().load(entry.getKey()).get();
                    // Recording with the real hash makes recordImage overwrite an existing row; it
                    // happens only after the download succeeded.
                    PEImageLoader.recordImage(entry.getKey(), System.currentTimeMillis(), entry.getValue().first, entry.getValue().second);
                    images.put(entry.getKey(), bitmap);
                    listener.onItemDownloaded(index++, bitmap);
                    // The URL is passed as setName.
                    listener.onComplete(entry.getKey(), bitmap);
                } catch (Exception e) {
                    Logger.LogError("PEListImageLoader: " + entry.getKey() + " failed: " + e.getMessage());
                    // One failure does not stop the set; onFailed fires once per failed URL and
                    // does not say which one.
                    listener.onFailed();
                }
            }
            // Always called last, with the successful images only, possibly none.
            listener.onSetDownloaded(images);
        }).start();
    }
}
