/*
 * Works out how wide to show a bitmap that is taller than it is wide. Its height is fixed to the
 * display width (a quarter of it for thumbnails), and its width scales by the bitmap's aspect
 * ratio.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;

import de.rennemex.mlfbase.App;

/**
 * Sizes for showing a loaded image at the screen's width: a portrait image is shown with the
 * screen width as its height (a thumbnail with a quarter of it), so its view gets narrower.
 */
public class ScreenHelper {

    public static class ImageSize {
        private final boolean portraitMode;
        private final int portraitWidth;

        ImageSize(boolean portraitMode, int portraitWidth) {
            this.portraitMode = portraitMode;
            this.portraitWidth = portraitWidth;
        }

        public boolean isPortraitMode() { return portraitMode; }

        public int getPortraitWidth() { return portraitWidth; }
    }

    public static ImageSize getImageSize(Bitmap bitmap) {
        return getImageSize(bitmap, false);
    }

    public static ImageSize getImageSize(Bitmap bitmap, boolean isThumbnail) {
        // A null bitmap, or one whose height does not exceed its width, gives portraitMode false
        // and a width of 0.
        if (bitmap == null || bitmap.getHeight() <= bitmap.getWidth()) {
            return new ImageSize(false, 0);
        }
        int height = isThumbnail ? App.getInstance().DisplayWidth / 4 : App.getInstance().DisplayWidth;
        // For a display width of 1080 and a 600x900 bitmap: 1080*600/900 = 720, and as a thumbnail
        // 270*600/900 = 180. Integer division drops any fraction.
        return new ImageSize(true, height * bitmap.getWidth() / bitmap.getHeight());
    }
}
