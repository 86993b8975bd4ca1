/*
 * All image loading runs through one Picasso instance built on the app context with an OkHttp3
 * downloader and PicassoCacheUtils' memory cache. PEListImageLoader reuses that instance through
 * getPicasso. displayImage reports start, success and failure to an optional listener and records
 * each successful URL. recordImage is the only writer of ImageModel rows for both loaders; being
 * static synchronized, it keeps the UI callback and the list loader's background thread from both
 * inserting a row for the same URL.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.ImageModelDao;
import de.rennemex.mlfbase.utility.picasso.PicassoCacheUtils;

/**
 * Loads images into views through Picasso and records each loaded URL as an ImageModel row, so
 * that the data service can check it for updates and expiry.
 */
public class PEImageLoader {
    private static PEImageLoader instance;
    private final Picasso picasso;

    private PEImageLoader() {
        picasso = new Picasso.Builder(App.getInstance())
                .downloader(new OkHttp3Downloader(App.getInstance()))
                .memoryCache(PicassoCacheUtils.getCache())
                .build();
    }

    public static synchronized PEImageLoader getInstance() {
        if (instance == null) {
            instance = new PEImageLoader();
        }
        return instance;
    }

    public Picasso getPicasso() {
        return picasso;
    }

    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, null);
    }

    public void displayImage(final String url, final ImageView imageView, final ImageLoadingListener listener) {
        if (listener != null) {
            // Called synchronously, before the request is queued.
            listener.onLoadingStarted(url, imageView);
        }
        picasso.load(url).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // "NotSet" with expiry 0 only creates a row for a URL that has none; see
                // recordImage.
                recordImage(url, System.currentTimeMillis(), "NotSet", 0L);
                if (listener != null) {
                    // Picasso's Callback hands over no bitmap, so it is read back from the view,
                    // or null when the drawable is not a BitmapDrawable.
                    Bitmap bitmap = imageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;
                    listener.onLoadingComplete(url, imageView, bitmap);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    // The exception is not passed on, because FailReason carries no details.
                    listener.onLoadingFailed(url, imageView, new FailReason());
                }
            }
        });
    }

    /** Adds the row of a loaded image, or updates its hash and expiration date. */
    static synchronized void recordImage(String url, long modified, String hash, Long expirationDate) {
        ImageModelDao dao = App.getInstance().getDaoSession().getImageModelDao();
        // If several rows share the URL, only the first is updated.
        java.util.List<ImageModel> rows = dao.queryBuilder().where(ImageModelDao.Properties.URL.eq(url)).list();
        // A new URL is always inserted. An existing row is rewritten only with a real hash, so a
        // plain display never overwrites the hash and expiry set by PEListImageLoader.
        if (rows.isEmpty() || !"NotSet".equals(hash)) {
            ImageModel row = rows.isEmpty() ? new ImageModel() : rows.get(0);
            row.setURL(url);
            row.setHash(hash);
            row.setModified(modified);
            row.setExpirationDate(expirationDate);
            dao.insertOrReplace(row);
        }
    }
}
