/*
 * Sets up the base scanner for EAN-13 and EAN-8 with the module's description text, and hides the
 * keyboard. Each non-empty scan is posted to the main thread. That stops the image processor,
 * shows the progress bar and requests the article from the module's API with its app key. The
 * callbacks switch back to the UI thread and hide the bar. They then either finish with RESULT_OK
 * and the article, or count the error and show a dialog whose closing restarts scanning.
 */
package de.rennemex.mlfbase.features.shopping_list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import de.rennemex.mlfbase.base.ScannerBaseActivity;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ShoppingListConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.retrofit.PeArticleServiceCallback;
import de.rennemex.mlfbase.utility.retrofit.ServiceException;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListArticleDto;

import okhttp3.Response;

/**
 * Scans an article's EAN for the shopping list. The article is looked up at the shopping-list
 * module's PE article service (PeApiUrl, PeApiAppKey); its name is the ScanArticleNameField. The
 * result extra "ARTICLE" is a ShoppingListArticleDto. An unknown code shows TextScanError and
 * scanning goes on.
 */
public class ShoppingListScannerActivity extends ScannerBaseActivity {
    /**
     * Posting through this handler moves the handling of each scanned code onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShoppingListConfig shoppingListConfig;
    private ProgressBarHandler progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shoppingListConfig = new ShoppingListConfig(featureName);

        explanation.setText(shoppingListConfig.getTextScanDescription());
        keyboard.setVisibility(View.GONE);
        progressDialog = new ProgressBarHandler(this);

        GA.trackView(shoppingListConfig.getTitleAnalytics(),
                shoppingListConfig.getTitleAnalytics() + MLFGaIntStrings.ShoppingListScreenScanSuffix,
                shoppingListConfig.getTitle() + MLFGaIntStrings.ShoppingListScreenScanSuffix);
    }

    /**
     * Articles carry EAN-13 or EAN-8 codes.
     */
    @Override
    protected void initialize() {
        options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                        Barcode.FORMAT_EAN_13,
                        Barcode.FORMAT_EAN_8)
                .build();
    }

    @Override
    public void sendScannedCode(String code) {
        super.sendScannedCode(code);
        if (!TextUtils.isEmpty(code)) {
            // The base class sees every code first; only non-empty codes start a lookup.
            handler.post(() -> loadArticle(code));
        }
    }

    /**
     * Scanning pauses while the article is looked up.
     */
    private void loadArticle(String ean) {
        stopImageProcessor();
        progressDialog.show();

        // The URL combines the module's API base with the scanned EAN.
        String url = PEModulesUrlHelper.GetArticle(shoppingListConfig.getPeApiUrl(), ean);
        RequestHelper.getInstance().loadAsync(url, shoppingListConfig.getPeApiAppKey(), new PeArticleServiceCallback() {
            @Override
            public void success(JsonArray jsonArray, Response response) {
                // The views and the dialog are touched only inside runOnUiThread, whichever thread
                // delivers the callback.
                runOnUiThread(() -> {
                    progressDialog.hide();
                    // An empty array means no match; otherwise only the first element is used. A
                    // missing or empty name field counts the same as an unknown article.
                    String name = jsonArray.size() == 0 ? null
                            : JsonUtils.getString(jsonArray.get(0).getAsJsonObject(), shoppingListConfig.getScanArticleNameField());
                    if (TextUtils.isEmpty(name)) {
                        showScanError(ean);
                    } else {
                        returnArticle(new ShoppingListArticleDto(name, ean));
                    }
                });
            }

            @Override
            public void failure(ServiceException exception) {
                runOnUiThread(() -> {
                    progressDialog.hide();
                    // A failed request shows the same error as an unknown article, and scanning
                    // resumes the same way.
                    showScanError(ean);
                });
            }
        });
    }

    private void showScanError(String ean) {
        GA.trackEvent(shoppingListConfig.getTitleAnalytics(), MLFGaIntStrings.ShoppingList_Scanner_Error_Action, ean);
        AlertDialogHelper.showDialog(this, dialogResult -> restartImageProcessor(), null, shoppingListConfig.getTextScanError(), appConfig.getOkButtonText(), null);
    }

    private void returnArticle(ShoppingListArticleDto article) {
        Intent intent = new Intent();
        intent.putExtra("ARTICLE", article);
        setResult(RESULT_OK, intent);
        // finish closes the scanner so the caller receives the article as its result.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the bar in case the screen closes while a lookup is still pending.
        progressDialog.hide();
    }
}
