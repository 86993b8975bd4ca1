/*
 * Sets up the shared scanner layout from the calling feature's ScanGoConfig, then lets the
 * subclass set options in initialize(). The same reader instance goes to StandInCamera.open on
 * every resume and to StandInCamera.close on every pause, so codes are read only while the screen
 * is in front. Between those calls, subclasses may use stopImageProcessor and
 * restartImageProcessor themselves. Each read code reaches sendScannedCode, which does nothing in
 * this class.
 */
package de.rennemex.mlfbase.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.standin.camera.StandInCamera;

/**
 * Base of the barcode scanner screens: the camera with an explanation text above an optional
 * keyboard button. While the image processor runs, every code the camera's detector reads goes
 * to sendScannedCode. Subclasses set the detector options in initialize().
 */
public abstract class ScannerBaseActivity extends BaseAppCompatActivity {
    protected String featureName;
    protected ScanGoConfig config;
    protected BarcodeScannerOptions options;

    protected TextView explanationTitle;
    protected TextView explanation;
    protected View keyboard;

    /**
     * Kept in a single field so that open and close always receive the same reader object. Each
     * code is moved onto the UI thread before sendScannedCode sees it, whatever thread calls the
     * reader.
     */
    private final StandInCamera.Reader reader = code -> runOnUiThread(() -> sendScannedCode(code));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        // The calling feature's name selects the ScanGoConfig that supplies the title.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new ScanGoConfig(featureName);
        setTitle(config.getTitle());
        setBackgroundColor();

        explanationTitle = findViewById(R.id.explanation_title);
        explanation = findViewById(R.id.explanation);
        explanation.setTextColor(appConfig.getFontColor());
        keyboard = findViewById(R.id.keyboard);

        // Runs last, after config and the views are set, so initialize() can use them. options
        // must be filled here because onResume, which follows onCreate, opens the camera with
        // them.
        initialize();
    }

    /**
     * Sets the detector options. Called at the end of onCreate.
     */
    protected abstract void initialize();

    /**
     * Called on the UI thread for each code the detector reads while the image processor runs.
     */
    public void sendScannedCode(String code) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopened on every resume because onPause closed it. The options field is read at this
        // moment, so changed options take effect on the next call.
        restartImageProcessor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopImageProcessor();
    }

    /**
     * Stops reading codes, e.g. while a read code is handled.
     */
    protected void stopImageProcessor() {
        StandInCamera.close(reader);
    }

    /**
     * Starts reading codes again, with a detector built from the current options.
     */
    protected void restartImageProcessor() {
        StandInCamera.open(options, reader);
    }
}
