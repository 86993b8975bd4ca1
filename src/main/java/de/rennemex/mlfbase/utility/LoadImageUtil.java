/*
 * Shows an image URL in an ImageView through PEImageLoader, in two styles. One style adjusts the
 * view after a successful load: it sets the title text, applies the portrait width and restores
 * visibility. The other style sets a fallback drawable when the URL is empty or the load fails or
 * is cancelled. The shorter overloads fill in no title, no thumbnail and the chosen hide flag.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadImageUtil {
    public void loadImage(String imageUrl, ImageView imageView, boolean hideWhenLoading) {
        loadImage(imageUrl, imageView, null, null, false, hideWhenLoading);
    }

    public void loadImage(String imageUrl, ImageView imageView) {
        loadImage(imageUrl, imageView, null, null, false, false);
    }

    /**
     * An empty URL always sets the view to GONE. With hideWhenLoading the view stays hidden until
     * onLoadingComplete, so after a failure or cancel it stays hidden.
     */
    public void loadImage(String imageUrl, ImageView imageView, TextView textImagetitle, String imageTitle, boolean isThumbnail, boolean hideWhenLoading) {
        if (!TextUtils.isEmpty(imageUrl)) {
            if (hideWhenLoading)
                imageView.setVisibility(View.GONE);

            PEImageLoader.getInstance().displayImage(imageUrl, imageView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The title is written only after a successful load, so it does not
                            // appear while loading or after a failure.
                            if (textImagetitle != null && !TextUtils.isEmpty(imageTitle))
                                textImagetitle.setText(imageTitle);

                            // isThumbnail is passed on to ScreenHelper, which decides the size and
                            // portrait mode from the loaded bitmap.
                            ScreenHelper.ImageSize imageSize = ScreenHelper.getImageSize(loadedImage, isThumbnail);

                            // Portrait-Modus (hochkant): Breite der Bildansicht anpassen
                            if (imageSize.isPortraitMode()) {
                                imageView.getLayoutParams().width = imageSize.getPortraitWidth();
                            }

                            if (hideWhenLoading)
                                imageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The fallback drawable covers an empty URL, a failed load and a cancelled load; a null
     * fallback leaves the view as it was.
     */
    public void loadImage(String imageUrl, ImageView imageView, final Drawable fallbackImage) {
        if (!TextUtils.isEmpty(imageUrl)) {
            PEImageLoader.getInstance().displayImage(imageUrl, imageView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (fallbackImage != null)
                                imageView.setImageDrawable(fallbackImage);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (fallbackImage != null)
                                imageView.setImageDrawable(fallbackImage);
                        }
                    });
        } else {
            if (fallbackImage != null)
                imageView.setImageDrawable(fallbackImage);
        }
    }
}
