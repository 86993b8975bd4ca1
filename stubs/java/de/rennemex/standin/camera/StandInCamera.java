// Stand-in for the device camera of the barcode scanners. It films nothing: a test holds code
// strings in front of it (show), and the scanner that has it open reads them one at a time, as its
// barcode detector would report them.
package de.rennemex.standin.camera;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import java.util.ArrayDeque;
import java.util.Deque;

public class StandInCamera {

    /** Receives each code the open camera reads. */
    public interface Reader {
        void onCodeRead(String code);
    }

    private static final Deque<String> codes = new ArrayDeque<>();
    private static Reader reader;
    private static BarcodeScannerOptions options;

    /**
     * Holds a code in front of the camera. An open camera reads it at once; otherwise (or while
     * an earlier code waits) it is read when a scanner next opens the camera.
     */
    public static void show(String code) {
        synchronized (StandInCamera.class) {
            codes.add(code);
        }
        readCode();
    }

    /**
     * Starts reading with the detector options of the scanner; the camera has one reader at a time.
     */
    public static void open(BarcodeScannerOptions detectorOptions, Reader codeReader) {
        synchronized (StandInCamera.class) {
            // These detector options are only stored for getOptions and never filter what is read,
            // so every shown string reaches the reader. A real ML Kit barcode scanner reports only
            // codes of the formats its options allow.
            options = detectorOptions;
            reader = codeReader;
        }
        readCode();
    }

    /** Stops reading, if the camera is still open for this reader. */
    public static synchronized void close(Reader codeReader) {
        if (reader == codeReader) {
            reader = null;
        }
    }

    /** The detector options of the last scanner that opened the camera. */
    public static synchronized BarcodeScannerOptions getOptions() {
        return options;
    }

    /** Reads one waiting code, as a detector reports a code held in front of it. */
    private static void readCode() {
        Reader current;
        String code;
        synchronized (StandInCamera.class) {
            if (reader == null || codes.isEmpty()) {
                return;
            }
            current = reader;
            code = codes.poll();
        }
        current.onCodeRead(code);
    }
}
