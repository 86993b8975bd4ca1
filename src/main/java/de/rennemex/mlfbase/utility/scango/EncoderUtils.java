/*
 * Turns a string into a square QR code bitmap, black on white, whose side is 90% of the display
 * width. ZXing's writer produces a bit matrix, which is copied row by row into an ARGB pixel array
 * and then into a new Bitmap.
 */
package de.rennemex.mlfbase.utility.scango;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import de.rennemex.mlfbase.App;

public class EncoderUtils {
    private static final int BLACK = 0xFF000000;
    private static final int BACKGROUND = 0xFFFFFFFF;
    /**
     * Computed once, when the class loads, from the app's display width.
     */
    public static final int WIDTH = (int) (App.getInstance().DisplayWidth * 0.9);//should not be wider than the screen

    public static Bitmap encodeAsBitmap(String stringToEncode) throws WriterException {

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // IllegalArgumentException gives a null bitmap, while WriterException reaches the
            // caller.
            result = writer.encode(stringToEncode, BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);
        }
        catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row, so pixel (x, y) sits at index y * width + x.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : BACKGROUND;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
