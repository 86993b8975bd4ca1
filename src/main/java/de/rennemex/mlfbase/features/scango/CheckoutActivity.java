/*
 * Shows the checkout screen: the basket, encoded for this feature by Utils, is drawn as a QR code
 * next to configured texts and a completion button. The button opens a yes/no dialog, and only YES
 * tracks the completion, resets the basket in DataManager, marks the payment as completed in
 * ScanGoPrefs and starts BasketTabActivity before finishing this one. A help menu item opens
 * CheckoutHelpActivity with the same feature name. Texts and colors come from the AppConfig and
 * ScanGoConfig built in onCreate.
 */
package de.rennemex.mlfbase.features.scango;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ScanGoPrefs;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.EncoderUtils;
import de.rennemex.mlfbase.utility.scango.Utils;

public class CheckoutActivity extends BaseAppCompatActivity {

    private String featureName;

    private AppConfig appConfig;
    private ScanGoConfig config;
    private Utils utils;

    private TextView text1;
    private TextView text2;
    private ImageView QRCodeImageView;

    private Button complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scango_checkout);

        //configs
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new ScanGoConfig(featureName);
        utils = new Utils(featureName);
        appConfig = new AppConfig();

        // The cash-register view is tracked once per onCreate, with the same suffix on both the
        // analytics title and the display title.
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_Checkout_CashRegister_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_Checkout_CashRegister_Suffix);

        setTitle(config.getTitle());
        View wrapper = findViewById(R.id.wrapper);

        text1 = findViewById(R.id.checkout_text1);
        text2 = findViewById(R.id.checkout_text2);
        QRCodeImageView = findViewById(R.id.qrcode);

        complete = findViewById(R.id.complete);

        //set config
        wrapper.setBackgroundColor(appConfig.getBackgroundColor());

        text1.setText(config.getCheckoutText1());
        text1.setTextColor(appConfig.getFontColor());
        text2.setText(config.getCheckoutText2());
        text2.setTextColor(appConfig.getFontColor());

        complete.setText(config.getCheckoutButtonText());
        complete.setTextColor(config.getCheckoutButtonFontColor());
        complete.setBackgroundColor(config.getCheckoutButtonBackColor());

        // The click only opens the dialog; every state change happens in the dialog callback.
        complete.setOnClickListener(v -> showConfirmationDialog());

        // Drawn last, after all views are bound; if encoding fails, the error is logged and the
        // image stays empty.
        displayQRCode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scango_checkout_help, menu);
        // Tints the item at index 0 of the inflated menu.
        DrawableUtil.setMenuItemColorModeSrcIn(menu.getItem(0));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help action passes the feature name on, and every other item goes to the superclass.
        if (item.getItemId() == R.id.action_scango_help) {
            Intent intent = new Intent(getApplicationContext(), CheckoutHelpActivity.class);
            intent.putExtra("CALLER_FEATURENAME", featureName);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showConfirmationDialog() {

        // Tracked when the dialog opens, whatever the answer.
        GA.trackView(config.getTitleAnalytics(),
                config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_Checkout_Complete_Suffix,
                config.getTitle() + MLFGaIntStrings.ScanGo_Checkout_Complete_Suffix);

        AlertDialogHelper.showDialog(this, (dialogResult) -> {
            // Any answer other than YES closes the dialog and leaves the basket and preferences
            // untouched.
            if (dialogResult == DialogResult.YES) {
                GA.trackEvent(config.getTitleAnalytics(),
                        MLFGaIntStrings.ScanGo_Checkout_Completed_Action,
                        MLFGaIntStrings.ScanGo_Checkout_Completed_Action);
                // The basket reset and the payment flag both come before navigateToBasket, so they
                // are done before this activity finishes.
                DataManager.resetBasket();
                //Remember in the shared preferences that the payment is completed
                ScanGoPrefs.getInstance().edit().setPaymentCompleted().apply();
                navigateToBasket();
            }
        }, config.getCheckoutConfirmTitle(), config.getCheckoutConfirmText(), appConfig.getYesButtonText(), appConfig.getNoButtonText());
    }

    private void navigateToBasket() {
        Intent intent = new Intent(this, BasketTabActivity.class);
        // With FLAG_ACTIVITY_NEW_TASK the basket screen is started with the new-task flag, and
        // finish() removes checkout from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        startActivity(intent);
        finish();
    }

    private void displayQRCode() {
        // The encoded basket string becomes the QR payload, and EncoderUtils turns it into a
        // bitmap.
        String basket = utils.getEncodedBasket();
        try {
            Bitmap QRCode = EncoderUtils.encodeAsBitmap(basket);
            QRCodeImageView.setImageBitmap(QRCode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
