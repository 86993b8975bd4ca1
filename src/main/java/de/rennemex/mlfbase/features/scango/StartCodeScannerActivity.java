/*
 * Goes straight to the basket and closes when start codes are switched off or a trip is still
 * open, which means a market is stored and its payment is not marked completed. Otherwise the base
 * scanner reads QR codes. Each non-empty result is posted to the main thread, scanning stops, and
 * the code is parsed and its secure id compared with the configured one. A match stores the branch
 * code as the market, clears the payment flag and opens the basket. A mismatch shows the
 * configured error, and scanning resumes when that dialog closes.
 */
package de.rennemex.mlfbase.features.scango;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.ScannerBaseActivity;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;
import de.rennemex.mlfbase.utility.scango.ScanGoScanResult;
import de.rennemex.mlfbase.utility.scango.ScanResultType;

/**
 * Entry of scan & go: scans the QR start code of the store, remembers its branch code as the
 * market and opens the basket. A trip that was started and not yet paid goes on in the basket
 * without a new start code, as does every trip when start codes are off. The menu opens the help
 * of the start code.
 */
public class StartCodeScannerActivity extends ScannerBaseActivity {
    /**
     * sendScannedCode posts to this main-thread handler, so the checks, preference writes and
     * dialogs all run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScanGoPrefs prefs = ScanGoPrefs.getInstance();
        // A stored market alone is not enough: once the payment is completed, a new start code is
        // needed. For example, a stored market with payment completed gives false, and the scanner
        // is shown.
        boolean tripStarted = !TextUtils.isEmpty(prefs.getMarket()) && !prefs.isPaymentCompleted();
        if (!config.getStartCodeEnabled() || tripStarted) {
            navigateToBasket();
            // Returning here skips the explanation text, the keyboard and page tracking, because
            // the activity is already finishing.
            return;
        }

        explanation.setText(config.getStartCodeText());
        keyboard.setVisibility(View.GONE);
        trackViewShowPage();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // The page is counted again each time the user comes back to this screen, not only on
        // first creation.
        trackViewShowPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scango_checkout_help, menu);
        DrawableUtil.setMenuItemColorModeSrcIn(menu.findItem(R.id.action_scango_help));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scango_help) {
            Intent intent = new Intent(getApplicationContext(), BasketHelpActivity.class);
            intent.putExtra("CALLER_FEATURENAME", featureName);
            intent.putExtra("SCANGO_START_CODE_HELP", true);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Start codes are QR codes.
     */
    @Override
    protected void initialize() {
        options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build();
    }

    @Override
    public void sendScannedCode(String code) {
        // The base class sees every code first; only non-empty codes are handled here.
        super.sendScannedCode(code);
        if (!TextUtils.isEmpty(code)) {
            handler.post(() -> handleStartCode(code));
        }
    }

    private void handleStartCode(String code) {
        // No further code is read while this one is handled.
        stopImageProcessor();

        ScanGoScanResult result = new ScanGoScanResult(code, featureName);
        // Both the parsed type and the secure id must match. A start code whose secure id differs
        // from the configured one is treated like any invalid code.
        if (result.type == ScanResultType.StartCode && TextUtils.equals(result.startCodeSecureId, config.getStartCodeSecureId())) {
            GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_StartCode_Scannded_Action, result.startCodeBranchCode);
            // The market and the reset payment flag are written together, so the next onCreate
            // sees an open trip and skips the scanner.
            ScanGoPrefs.getInstance().edit()
                    .setMarket(result.startCodeBranchCode)
                    .resetPaymentCompleted()
                    .apply();
            navigateToBasket();
        } else {
            GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_StartCode_InvalidCode, code);
            // Closing the dialog restarts the image processor that handleStartCode stopped, so the
            // user can try another code.
            AlertDialogHelper.showDialog(this, dialogResult -> restartImageProcessor(), null, config.getStartCodeErrorText(), appConfig.getOkButtonText(), null);
        }
    }

    private void navigateToBasket() {
        Intent intent = new Intent(this, BasketTabActivity.class);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        startActivity(intent);
        // finish drops the scanner from the back stack, so going back from the basket does not
        // return here.
        finish();
    }

    private void trackViewShowPage() {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_StartCode_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_StartCode_Suffix);
    }
}
