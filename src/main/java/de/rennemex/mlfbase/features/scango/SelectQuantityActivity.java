/*
 * Takes a BasketItem and a referrer from the intent and shows the article with price, discount
 * badge and age badge. The user can step the quantity between 1 and BasketMaxUnits. Whether the
 * article is already in the basket is asked of DataManager once; that answer decides the tracked
 * view name, the add button's text and whether the delete button exists. Add and delete end the
 * screen through finishWithQuantity with RESULT_OK, while cancel runs the back action.
 */
package de.rennemex.mlfbase.features.scango;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.ScanGoTextItemFormatter;
import de.rennemex.mlfbase.utility.scango.SelectQuantity;

/**
 * Sets the quantity of one article, from 1 up to BasketMaxUnits. The result carries the article
 * and the chosen quantity; removing an article from the basket gives quantity 0. Cancelling
 * gives RESULT_CANCELED, and the caller returns to the screen named by the referrer.
 */
public class SelectQuantityActivity extends BaseAppCompatActivity {
    private String featureName;
    private ScanGoConfig config;
    private BasketItem item;
    /**
     * Starts at the item's own quantity and is changed only by the minus and plus buttons;
     * showQuantity must follow each change.
     */
    private int quantity;

    private TextView quantityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scango_select_quantity);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new ScanGoConfig(featureName);
        ScanGoTextItemFormatter formatter = new ScanGoTextItemFormatter(featureName);
        item = (BasketItem) getIntent().getSerializableExtra("SCANGO_ITEM");
        SelectQuantity referrer = (SelectQuantity) getIntent().getSerializableExtra("SCANGO_SELECT_QUANTITY_REFERRER");
        // Not clamped: an incoming quantity of 0 is shown as 0 and can only be raised with plus.
        quantity = item.getQuantity();

        // An article already in the basket (at this discount) is changed, not added anew.
        boolean inBasket = DataManager.isBasketItemModelExist(item.getArticleNumber(), item.getDiscountPercent());
        // Three view names: Change when coming from the basket, whatever inBasket says; otherwise
        // Add Existed Article or Add New Article.
        trackView(referrer == SelectQuantity.Basket ? MLFGaIntStrings.ScanGo_SelectQuantity_Change_Suffix
                : inBasket ? MLFGaIntStrings.ScanGo_SelectQuantity_Add_Existed_Article_Suffix
                : MLFGaIntStrings.ScanGo_SelectQuantity_Add_New_Article_Suffix);

        setTitle(config.getTitle());
        setBackgroundColor();

        ImageView image = findViewById(R.id.image);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            new LoadImageUtil().loadImage(item.getImageUrl(), image, true);
        } else {
            image.setVisibility(View.GONE);
        }

        setText(R.id.brand, item.getBrandName());
        setText(R.id.description, item.getLongDescription());
        // The base price description is preferred, and the packing unit is used only when it is
        // empty.
        setText(R.id.unit, TextUtils.isEmpty(item.getBasePriceDescription()) ? item.getPackingUnit() : item.getBasePriceDescription());

        setText(R.id.price, formatter.formatPriceTemplate(item.getUnitPrice()));

        TextView discount = findViewById(R.id.discount);
        // Only a positive discount shows the badge; 0 or a negative value hides it.
        if (item.getDiscountPercent() > 0) {
            discount.setText(formatter.formatDiscountText(item));
            discount.setTextColor(config.getBasketDiscountFontColor());
            discount.setBackgroundColor(config.getBasketDiscountBackColor());
        } else {
            discount.setVisibility(View.GONE);
        }

        TextView requiredAge = findViewById(R.id.required_age);
        // The age badge is shown only for articles that require an age, with its own configured
        // colours.
        if (item.getIsAgeRequired()) {
            requiredAge.setText(formatter.formatRequiredAgeText(item));
            requiredAge.setTextColor(config.getRequiredAgeFontColor());
            requiredAge.setBackgroundColor(config.getRequiredAgeBackColor());
        } else {
            requiredAge.setVisibility(View.GONE);
        }

        setText(R.id.quantity_caption, config.getADQuantityText());
        quantityView = findViewById(R.id.quantity);
        quantityView.setTextColor(appConfig.getFontColor());
        showQuantity();

        Button minus = findViewById(R.id.minus);
        minus.setTextColor(config.getADMinusFontColor());
        minus.setBackgroundColor(config.getADMinusBackColor());
        minus.setOnClickListener(v -> {
            // The floor is 1, so minus never reaches 0 and removing the article is possible only
            // through delete.
            if (quantity > 1) {
                quantity--;
                showQuantity();
            }
        });

        Button plus = findViewById(R.id.plus);
        plus.setTextColor(config.getADPlusFontColor());
        plus.setBackgroundColor(config.getADPlusBackColort());
        plus.setOnClickListener(v -> {
            // The ceiling is read from config on each tap; with BasketMaxUnits 5, four taps from 1
            // reach 5 and a fifth tap does nothing.
            if (quantity < config.getBasketMaxUnits()) {
                quantity++;
                showQuantity();
            }
        });

        Button add = findViewById(R.id.add);
        // The same button adds or changes, and its result carries the same extras in both cases.
        add.setText(inBasket ? config.getADChangeQuantityText() : config.getADAddQuantityText());
        add.setTextColor(config.getADAddQuantityFontColor());
        add.setBackgroundColor(config.getADAddQuantityBackColor());
        add.setOnClickListener(v -> {
            GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_SelectQuantity_Added_Action, item.getArticleNumber());
            // Sends the current quantity even when it equals the incoming one.
            finishWithQuantity(quantity);
        });

        Button delete = findViewById(R.id.delete);
        // Delete exists only for an article already in the basket, since a new one has nothing to
        // remove.
        if (inBasket) {
            delete.setText(config.getActionDeleteButtonText());
            delete.setTextColor(appConfig.getDeleteButtonFontColor());
            delete.setBackgroundColor(appConfig.getDeleteButtonBackColor());
            delete.setOnClickListener(v -> {
                GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_SelectQuantity_Removed_Action, item.getArticleNumber());
                // Quantity 0 means removal; the article is still sent so the receiver knows which
                // one to drop.
                finishWithQuantity(0);
            });
        } else {
            delete.setVisibility(View.GONE);
        }

        TextView cancel = findViewById(R.id.cancel);
        cancel.setText(appConfig.getCancelButtonText());
        cancel.setTextColor(config.getCancelButtonFontColor());
        // No result is set here, so the back action decides what the caller receives.
        cancel.setOnClickListener(v -> onBackPressed());
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setTextColor(appConfig.getFontColor());
    }

    private void showQuantity() {
        quantityView.setText(String.valueOf(quantity));
    }

    /**
     * Both extras are always sent: the basket stores the article with the quantity.
     */
    private void finishWithQuantity(int selectedQuantity) {
        Intent intent = new Intent();
        intent.putExtra("SCANGO_SELECTED_ARTICLE", item);
        intent.putExtra("SCANGO_SELECTED_QUANTITY", selectedQuantity);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void trackView(String suffix) {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + suffix, config.getTitle() + suffix);
    }
}
