/*
 * Turns a scanned or typed code into basket items and hands them back to the basket screen as the
 * activity result. A code from the camera (via sendScannedCode) or from the manual dialog goes to
 * handleEnteredCode. There ScanGoScanResult classifies it and handleGtin or handlePluk takes over.
 * Newspapers and deposit slips are built from the code alone, a valid discount code is stored, and
 * other codes are looked up through doRequest and merged in checkArticlesAndPerform. The
 * discountCode field carries over from the scan of a discount code to the next article scan, and
 * each handled code stops the image processor until restartCapture or finish.
 */
package de.rennemex.mlfbase.features.scango;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import de.rennemex.mlfbase.base.ScannerBaseActivity;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.retrofit.PeArticleServiceCallback;
import de.rennemex.mlfbase.utility.retrofit.ServiceException;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.PeDepositSlipGtin;
import de.rennemex.mlfbase.utility.scango.PeGtinType;
import de.rennemex.mlfbase.utility.scango.PeInstoreGtin;
import de.rennemex.mlfbase.utility.scango.PeNewspaperGtin;
import de.rennemex.mlfbase.utility.scango.ScanGoScanResult;
import de.rennemex.mlfbase.utility.scango.ScanResultType;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Scanner Activity for scanning the articles.
 */
public class ArticleScannerActivity extends ScannerBaseActivity {
    /**
     * Bound to the main looper, so codes posted by sendScannedCode are handled on the UI thread,
     * where views and dialogs are touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    ProgressBarHandler progressDialog;

    private DataManager dataManager;
    /**
     * Rebuilt for every handled code, and again in checkArticlesAndPerform; the finished list goes
     * out as the SCANGO_SCANNED_ARTICLES extra.
     */
    private ArrayList<BasketItem> articles;
    /**
     * Set only by an instore Discount code whose value lies in 1..10000. It stays active for the
     * following scan and is cleared when articles are returned or a repeated scan is reported. A
     * value of 2550 gives 25.5 percent in price math and shows as 25 in labels.
     */
    private PeInstoreGtin discountCode;
    private int[] supportedBarcodeTypes;
    /**
     * Last handled code; trackEvent reports it when no discount is active.
     */
    private String scannedCode = "";

    /**
     * A discount counts as active only when the stored code exists and still reports itself valid.
     */
    private boolean hasDiscountCode() {
        return discountCode != null && discountCode.isValid();
    }

    /**
     * Base Override for Managing the onCreate of the activity
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        explanation.setText(config.getScannerText());

        // Used later to map the article service JSON into BasketItem objects.
        this.dataManager = new DataManager(featureName);
        trackViewShowPage();

        // The manual entry button appears only when the config enables it. Clicking it stops
        // capture before the dialog opens, and the dialog's cancel button restarts capture.
        if (config.getArtManualEnabled()) {

            keyboard.setVisibility(View.VISIBLE);
            keyboard.setOnClickListener(v -> {
                stopCapture();
                trackViewManualInput();
                showManualInputlDialog(ArticleScannerActivity.this);
            });
        } else {
            keyboard.setVisibility(View.GONE);
        }
        // Created last; showLoadingIndicator and hideLoadingIndicator check for null, so calls
        // made before this point do nothing.
        progressDialog = new ProgressBarHandler(this);
    }

    /**
     * On Restart
     */
    @Override
    public void onRestart() {
        super.onRestart();

        // Returning to this activity counts as a new page view.
        trackViewShowPage();
    }

    /**
     * Base Override to perform specific MLF
     * initialization
     */
    @Override
    protected void initialize() {
        // EAN-13 is always passed first and the configured formats follow. While a discount is
        // active, setBarcodeTypeExlusiveQR replaces these options.
        this.supportedBarcodeTypes = config.getScannerSupportedCodeTypes();

        options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                        Barcode.FORMAT_EAN_13,
                        supportedBarcodeTypes)
                .build();
    }

    @Override
    public void sendScannedCode(String code) {
        super.sendScannedCode(code);
        // Empty codes are dropped; non-empty ones are posted rather than handled inline, so the
        // work runs on the main thread.
        if (!TextUtils.isEmpty(code)) {
            handler.post(() -> handleEnteredCode(code, false));
        }
    }

    /**
     * Show Manual inputl dialog with numeric keypad
     *
     * @param context
     */
    private void showManualInputlDialog(final Context context) {

        // The dialog is built only for an Activity that is not finishing, so no window is attached
        // to a closing activity.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            final EditText edittext = new EditText(context);

            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
            edittext.setTextColor(Color.BLACK);

            // Thirteen digits, the length of an EAN-13, with a numeric keypad from
            // TYPE_CLASS_NUMBER.
            int maxLength = 13;
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            edittext.setFilters(FilterArray);
            edittext.requestFocus();
            builder.setView(edittext);
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String userInput = edittext.getText().toString();
                        // Non-empty input is handled with the manual flag set, so the PLU-enabled
                        // setting is checked.
                        if (!TextUtils.isEmpty(userInput)) {
                            handleEnteredCode(userInput, true);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        trackViewShowPage();
                        // Cancelling reports the page view again and resumes scanning.
                        restartCapture();

                        break;
                }
            };

            AlertDialog dialog = builder.setMessage(config.getArtManualText()).setPositiveButton(appConfig.getAcceptButtonText(), dialogClickListener)
                    .setNegativeButton(appConfig.getCancelButtonText(), dialogClickListener).create();
            // Opens the soft keyboard together with the dialog, so typing can start at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();

        }
    }

    private void handleEnteredCode(String code, boolean manualDialog) {
        // Stopping the processor first keeps further camera codes from arriving while this one is
        // handled.
        stopImageProcessor();
        scannedCode = code;
        this.articles = new ArrayList<>();

        // Runs after scannedCode is assigned, so the scan event it logs carries the current code.
        initControls();

        ScanGoScanResult result = new ScanGoScanResult(code, featureName);
        if (result.type == ScanResultType.Gtin) {
            handleGtin(result);
        } else if (result.type == ScanResultType.Pluk) {
            // A typed PLU is refused when the config disables manual PLU entry; a scanned PLU
            // always goes on to the lookup.
            if (manualDialog && !config.getArtManualPlukEnabled()) {
                showInvalidCodeErrorMessage(result.scannedCode);
            } else {
                handlePluk(result);
            }
        } else {
            showInvalidCodeErrorMessage(result.scannedCode);
        }
    }

    private void handleGtin(ScanGoScanResult result) {
        switch (result.gtinType) {
            case newspaperFullVAT:
            case newspaperReducedVAT:
            case newspaperFullVATWithDisc:
            case newspaperReducedVATWithDisc:
                // Newspaper items are priced from the code itself, with no service call: 250 cents
                // becomes 2.5.
                PeNewspaperGtin peNewspaperGtin = result.newspaperGtin;
                if (peNewspaperGtin == null || !peNewspaperGtin.isValid()) {
                    showInvalidCodeErrorMessage(result.scannedCode);
                    return;
                }

                // Newspapers are refused while a discount is active; deposit slips below follow
                // the same rule.
                if (hasDiscountCode()) {
                    showNotDiscountableErrorMessage();
                    return;
                }

                String articleNumber = peNewspaperGtin.getArticleNumber();

                BasketItem basketItemModel = DataManager.createBasketItem();
                basketItemModel.setFeatureName(featureName);
                basketItemModel.setScannedCode(result.scannedCode);
                basketItemModel.setDiscountPercent(0.0);
                basketItemModel.setGtin(result.gtin);
                basketItemModel.setBrandName(peNewspaperGtin.getDescription());
                basketItemModel.setArticleNumber(articleNumber);
                basketItemModel.setRetailPrice(peNewspaperGtin.getPriceInCent() / 100.0);
                this.articles.add(basketItemModel);

                navigateBackToBasketActivity(articles);

                break;

            case instore:
                PeInstoreGtin peInstoreGtin = result.instoreGtin;
                if (peInstoreGtin == null || !result.instoreGtin.isValid()) {
                    showInvalidCodeErrorMessage(result.scannedCode);
                    return;
                }

                // A Discount-encoded instore code is not an article. It becomes the active
                // discount and scanning restarts for the article it applies to.
                switch (peInstoreGtin.getEncodingType()) {
                    case Discount:
                        int valueInCent = peInstoreGtin.getValue();
                        if (valueInCent > 0 && valueInCent <= 10000) {
                            this.discountCode = result.instoreGtin;
                            startScanningOfDiscountedArticle();
                        } else {
                            showInvalidCodeErrorMessage(result.scannedCode);
                        }
                        break;

                    // Other encodings are looked up by article number if present, else by PLU.
                    // When both are null, no request is made.
                    default:
                        if (peInstoreGtin.getArticleNumber() != null)
                            loadByArticleNumber(peInstoreGtin.getArticleNumber(), result);
                        else if (peInstoreGtin.getPluk() != null)
                            loadByPluk(peInstoreGtin.getPluk(), result);
                        break;
                }
                break;

            case depositSlip:
                PeDepositSlipGtin peDepositSlipGtin = result.depositSlipGtin;

                if (result.depositSlipGtin == null || !result.depositSlipGtin.isValid()) {
                    showInvalidCodeErrorMessage(result.scannedCode);
                    return;
                }

                if (hasDiscountCode()) {
                    showNotDiscountableErrorMessage();
                    return;
                }

                articleNumber = peDepositSlipGtin.getArticleNumber();

                // A deposit slip whose article number is already in the basket with no discount
                // counts as a repeated scan and is not added again.
                if (DataManager.isBasketItemModelExist(articleNumber, 0.0)) {
                    showScannerRepeated();
                    return;
                }

                BasketItem basketItem = DataManager.createBasketItem();
                basketItem.setFeatureName(featureName);
                basketItem.setDiscountPercent(0.0);
                basketItem.setScannedCode(result.scannedCode);
                basketItem.setGtin(result.gtin);
                basketItem.setBrandName(peDepositSlipGtin.getDescription());
                basketItem.setArticleNumber(articleNumber);
                // Deposit slips credit the basket, so the price is negated: 150 cents becomes
                // -1.5.
                basketItem.setRetailPrice(peDepositSlipGtin.getPriceInCent() * (-1.0) / 100.0);
                this.articles.add(basketItem);

                navigateBackToBasketActivity(articles);

                break;

            // Voucher codes only show the voucher message and never become basket items.
            case voucher981:
            case voucher982:
            case voucher983:
            case voucher984:
            case voucher985:
            case voucher986:

            case voucher987:
            case voucher988:
            case voucher989:
            case voucher99:
                showVoucherMessage();
                break;


            // Any remaining GTIN type is looked up by EAN. An empty code is logged as "No Code",
            // and a book is refused while a discount is active.
            default:
                if (TextUtils.isEmpty(result.scannedCode)) {
                    showInvalidCodeErrorMessage("No Code");
                    return;

                }

                if (hasDiscountCode() && result.gtinType == PeGtinType.book) {
                    showNotDiscountableErrorMessage();
                    return;
                }
                loadByEAN(result.gtin, result);
                break;
        }
    }

    private void handlePluk(ScanGoScanResult result) {
        // A bare PLU code takes the same prefixed article-number lookup as an instore code that
        // carries a PLU.
        this.loadByPluk(result.pluk, result);
    }

    private void loadByEAN(String ean, ScanGoScanResult result) {
        // The base URL and app key come from the module config of this feature; the helper adds
        // the EAN to the URL.
        String peApiUrl = PEConfigReader.getModuleByString(featureName).getString("PeApiUrl");
        String peArticleServiceUrl = PEModulesUrlHelper.GetArticle(peApiUrl, ean);
        String authorizationKey = PEConfigReader.getModuleByString(featureName).getString("PeApiAppKey");

        doRequest(authorizationKey, result, peArticleServiceUrl);
    }

    private void loadByArticleNumber(String articleNumber, ScanGoScanResult result) {
        String peApiUrl = PEConfigReader.getModuleByString(featureName).getString("PeApiUrl");
        // The request asks for all articles sharing the number, so the response may map to several
        // basket items.
        String peArticleServiceUrl = PEModulesUrlHelper.GetAllArticlesByArticleNumber(peApiUrl, articleNumber);
        String authorizationKey = PEConfigReader.getModuleByString(featureName).getString("PeApiAppKey");

        doRequest(authorizationKey, result, peArticleServiceUrl);
    }

    // pluks are sent to the api as article numbers
    private void loadByPluk(String pluk, ScanGoScanResult result) {
        // The configured prefix is joined directly in front of the PLU, with no separator.
        String plukAsArticleNumber = config.getArtPlukPrefix() + pluk;
        loadByArticleNumber(plukAsArticleNumber, result);
    }

    private void doRequest(String authorizationKey, ScanGoScanResult result, String peArticleServiceUrl) {
        // The indicator stays up until either callback hides it on the UI thread.
        showLoadingIndicator();

        RequestHelper.getInstance().loadAsync(peArticleServiceUrl, authorizationKey, new PeArticleServiceCallback() {
            @Override
            public void success(JsonArray jsonArray, Response response) {
                // The callback moves to the UI thread because it hides the indicator, shows
                // dialogs and may finish the activity.
                ArticleScannerActivity.this.runOnUiThread(() -> {
                    hideLoadingIndicator();

                    List<BasketItem> articleGtins = dataManager.mapToBasketItemModels(jsonArray);

                    checkArticlesAndPerform(articleGtins, result);
                });
            }

            @Override
            public void failure(ServiceException exception) {
                // errors are not shown to the user; the scanner reads codes again
                ArticleScannerActivity.this.runOnUiThread(() -> {
                    hideLoadingIndicator();
                    restartCapture();
                });
            }
        });
    }

    /**
     * The final step for every looked-up code: it builds the basket items from the service result
     * and the scanned code, then either returns them or reports a repeated scan.
     */
    private void checkArticlesAndPerform(List<BasketItem> articlesViaApi, ScanGoScanResult result) {
        PeInstoreGtin instoreGtin = result.instoreGtin;

        this.articles = new ArrayList<>();
        // Worked out once from the active discount, or 0 when none: 1500 gives 15.0.
        double discountPercent = calculateDiscountPercent(this.discountCode);

        // If no article was found
        if (articlesViaApi.size() == 0) {
            // With no service match, only an instore code that carries a description can still
            // become an item; anything else is reported invalid.
            if (instoreGtin == null || TextUtils.isEmpty(instoreGtin.getDescription())) {
                showInvalidCodeErrorMessage(result.scannedCode);
                return;
            }

            BasketItem basketItem = DataManager.createBasketItem();
            basketItem.setFeatureName(featureName);
            switch (instoreGtin.getEncodingType()) {
                case Price:
                    // A Price-encoded code carries its own price: 349 becomes 3.49. Other
                    // encodings leave the price as created.
                    basketItem.setRetailPrice(instoreGtin.getValue() / 100d);
                    break;
                default:
                    break;
            }

            if (hasDiscountCode() && basketItem.getIsDiscountable()) {
                basketItem.setDiscountGtin(this.discountCode.getGtin());
                basketItem.setDiscountPercent(discountPercent);
                // Example: retail 10.0 with 25 percent gives 10.0 * 0.75 = 7.5.
                basketItem.setDiscountPrice(basketItem.getRetailPrice() * (1 - (discountPercent / 100)));
            } else {
                basketItem.setDiscountPercent(0.0);
            }

            basketItem.setScannedCode(result.scannedCode);
            basketItem.setGtin(result.gtin);
            basketItem.setBrandName(instoreGtin.getDescription());

            // The prefixed PLU sets the article number first, so an explicit article number below
            // overwrites it.
            if(!TextUtils.isEmpty(instoreGtin.getPluk())) {
                basketItem.setPluk(instoreGtin.getPluk());
                basketItem.setArticleNumber(config.getArtPlukPrefix() + instoreGtin.getPluk());
            }

            if(!TextUtils.isEmpty(instoreGtin.getArticleNumber())) {
                basketItem.setArticleNumber(instoreGtin.getArticleNumber());
            }

            this.articles.add(basketItem);

        } else {
            for (BasketItem articleGtIn : articlesViaApi) {
                // If discount code was scanned and it is not discountable.
                if (hasDiscountCode() && !articleGtIn.getIsDiscountable()) {
                    showNotDiscountableErrorMessage();
                    return;
                }

                if (instoreGtin != null)
                {
                    switch (instoreGtin.getEncodingType()) {
                        case Price:
                            // The price encoded in an instore code overrides the price sent by the
                            // service.
                            articleGtIn.setRetailPrice(instoreGtin.getValue() / 100d);
                            break;
                        default:
                            break;
                    }
                }

                if (hasDiscountCode() && articleGtIn.getIsDiscountable()) {
                    articleGtIn.setDiscountGtin(this.discountCode.getGtin());
                    articleGtIn.setDiscountPercent(discountPercent);
                    articleGtIn.setDiscountPrice(articleGtIn.getRetailPrice() * (1 - (discountPercent / 100)));
                } else {
                    articleGtIn.setDiscountPercent(0.0);
                }

                // Books are not discountable.
                if (result.type == ScanResultType.Gtin && result.gtinType == PeGtinType.book) {
                    articleGtIn.setDiscountGtin(null);
                    articleGtIn.setIsDiscountable(false);
                    articleGtIn.setDiscountPercent(0.0);
                }

                articleGtIn.setScannedCode(result.scannedCode);

                if(result.type == ScanResultType.Pluk)
                {
                    articleGtIn.setPluk(result.pluk);
                }

                this.articles.add(articleGtIn);
            }
        }

        // Repeats are checked only for instore codes with service results, using the first
        // article's number and the current percent. Otherwise the discount is used up and the
        // items are returned.
        if (instoreGtin != null && articlesViaApi.size() > 0 && DataManager.isBasketItemModelExist(articlesViaApi.get(0).getArticleNumber(), discountPercent)) {
            showScannerRepeated();
        } else {
            this.discountCode = null;
            navigateBackToBasketActivity(articles);
        }
    }

    private void navigateBackToBasketActivity(ArrayList<BasketItem> articles) {
        // The result carries the feature name and the new items. setResult comes before finish so
        // the caller receives them.
        Intent resultIntent = new Intent(ArticleScannerActivity.this, BasketTabActivity.class);
        resultIntent.putExtra("CALLER_FEATURENAME", featureName);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("SCANGO_SCANNED_ARTICLES", articles);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void trackViewManualInput() {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_Manual_Input_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_Manual_Input_Suffix);
    }


    private void showScannerRepeated() {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_RepeatedScan_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_RepeatedScan_Suffix);
        // Clearing the discount means a repeated scan also drops the pending discount. Confirming
        // leaves the scanner through onBackPressed instead of restarting capture.
        this.discountCode = null;

        AlertDialogHelper.showDialog(this, dialogResult -> this.onBackPressed(), null, config.getScannerRepeatedScanText(), appConfig.getOkButtonText(), null);
    }

    private static double calculateDiscountPercent(PeInstoreGtin instoreGtIn) {
        // Divides by 100 as a double, so fractions survive, unlike the integer division in
        // initControls.
        return instoreGtIn != null ? instoreGtIn.getValue() / 100d : 0;
    }

    private void showInvalidCodeErrorMessage(String code) {
        // Logs the rejected code, then resumes scanning once the dialog is confirmed.
        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_ArticleScanner_Error_Action, code);
        AlertDialogHelper.showDialog(this, dialogResult -> restartCapture(), null, config.getScannerErrorText(), appConfig.getOkButtonText(), null);
    }

    private void showLoadingIndicator() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void hideLoadingIndicator() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    private void startScanningOfDiscountedArticle() {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_DiscountScanner_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_DiscountScanner_Suffix);

        // hasDiscountCode is already true here, so initControls shows the discount banner and
        // restartCapture switches to the formats without QR.
        initControls();
        restartCapture();
    }

    protected void stopCapture() {
        this.stopImageProcessor();
    }

    private void restartCapture() {
        // While a discount is active, the options are replaced before the processor restarts.
        if(hasDiscountCode()) {
            setBarcodeTypeExlusiveQR();
        }

        this.restartImageProcessor();
    }

    private void setBarcodeTypeExlusiveQR() {
       // Same construction as in initialize, but with the configured list that leaves out QR.
       int[] barcodeTypes = config.getScannerSupportedCodeTypesWithoutQR();

        options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                        Barcode.FORMAT_EAN_13,
                        barcodeTypes)
                .build();
    }

    private void showNotDiscountableErrorMessage() {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_DiscountScannerError_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_DiscountScannerError_Suffix);
        // Confirming resumes scanning; the active discount is kept for the next article.
        AlertDialogHelper.showDialog(this, dialogResult -> restartCapture(), null, config.getScannerNotDiscountableErrorText(), appConfig.getOkButtonText(), null);
    }

    private void showVoucherMessage() {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_Voucher_ScreenSuffix, config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_Voucher_ScreenSuffix);
        // Confirming resumes scanning.
        AlertDialogHelper.showDialog(this, dialogResult -> restartCapture(), null, config.getScannerVoucherText(), appConfig.getOkButtonText(), null);
    }

    private void trackViewShowPage() {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ArticleScanner_Show_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_ArticleScanner_Show_Suffix);
    }

    /**
     * Logs the scan, then shows either the discount banner or the plain scanner text.
     */
    private void initControls() {
        trackEvent();
        if (hasDiscountCode()) {
            // Integer division for display: a value of 2550 shows as 25 in place of the discount
            // placeholder.
            int value = this.discountCode.getValue() / 100;
            explanationTitle.setText(config.getScannerDiscountTitle().replace(PeInstoreGtin.getDiscountPlaceholder(), String.valueOf(value)));
            explanationTitle.setTextColor(config.getScannerDiscountFontColor());
            explanationTitle.setBackgroundColor(config.getScannerDiscountBackColor());
            explanationTitle.setVisibility(View.VISIBLE);

            explanation.setText(config.getScannerDiscountText().replace(PeInstoreGtin.getDiscountPlaceholder(), String.valueOf(value)));
            explanation.setTextColor(config.getScannerDiscountFontColor());
            explanation.setBackgroundColor(config.getScannerDiscountBackColor());
        } else {
            // Without a discount, the title is emptied and hidden and the default explanation
            // comes back.
            explanationTitle.setText("");
            explanationTitle.setVisibility(View.GONE);

            explanation.setText(config.getScannerText());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides a still-visible loading indicator when the activity is destroyed mid-request.
        hideLoadingIndicator();
    }

    private void trackEvent() {
        // With a discount, the event carries the basket discount text filled with the whole
        // percent; otherwise it carries the raw scanned code.
        if (hasDiscountCode()) {
            int value = this.discountCode.getValue() / 100;
            GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_DiscountArticle_Scanned_Action, config.getBasketDiscountText().replace(PeInstoreGtin.getDiscountPlaceholder(), String.valueOf(value)));
        } else {
            GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_ArticleScanner_Code_Scanned_Action, scannedCode);
        }
    }

}
