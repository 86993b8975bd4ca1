/*
 * Reads the basket once, at construction, through DataManager and Utils into BasketItem rows, and
 * renders each into a reused scango_basket_item view. Texts and colours come from the scan & go
 * config and the app config. A positive discount percent switches the sum colour and shows the
 * discount label. The delete button removes the article from DataManager and then calls the
 * listener, because this adapter never reloads its own list.
 */
package de.rennemex.mlfbase.features.scango.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.ScanGoTextItemFormatter;
import de.rennemex.mlfbase.utility.scango.Utils;

import java.util.List;

/**
 * The basket rows, in the order of DataManager.getAllBasketItems: article, quantity times unit
 * price, position sum, deposit, discount and age labels, and a delete button. After a row deletes
 * its article the listener is called so the basket screen rebuilds itself.
 */
public class BasketAdapter extends BaseAdapter {
    private final Activity activity;
    private final ScanGoConfig config;
    private final AppConfig appConfig;
    private final ScanGoTextItemFormatter formatter;
    private final View.OnClickListener basketChangedListener;
    private final LoadImageUtil loadImageUtil = new LoadImageUtil();
    /**
     * Fixed at construction and never reloaded in this class. A deletion becomes visible only
     * through what basketChangedListener does.
     */
    private final List<BasketItem> items;

    public BasketAdapter(Activity activity, String featureName, View.OnClickListener basketChangedListener) {
        this.activity = activity;
        this.config = new ScanGoConfig(featureName);
        this.appConfig = new AppConfig();
        this.formatter = new ScanGoTextItemFormatter(featureName);
        this.basketChangedListener = basketChangedListener;
        this.items = Utils.mapToBasketItems(DataManager.getAllBasketItems());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BasketItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the basket changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused. Each optional view's visibility is set in both cases, so text left over
        // from an earlier article stays only in views that are hidden.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.scango_basket_item, parent, false);
        BasketItem item = items.get(position);
        // Discount is judged by the percent alone. For example, 0 keeps the normal sum colour and
        // hides the discount label.
        boolean discounted = item.getDiscountPercent() > 0;

        ImageView image = view.findViewById(R.id.image);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            image.setVisibility(View.VISIBLE);
            loadImageUtil.loadImage(item.getImageUrl(), image);
        } else {
            image.setVisibility(View.GONE);
        }

        setText(view, R.id.brand, item.getBrandName());
        setText(view, R.id.description, item.getLongDescription());
        // For example, quantity 3 gives "3 x " followed by the unit price formatted by the
        // template.
        setText(view, R.id.quantity, item.getQuantity() + " x " + formatter.formatPriceTemplate(item.getUnitPrice()));

        TextView sum = view.findViewById(R.id.pos_sum);
        sum.setText(formatter.formatPriceTemplate(item.getPosPrice()));
        sum.setTextColor(discounted ? config.getBasketPosSumDiscountFontColor() : config.getBasketPosSumFontColor());

        TextView deposit = view.findViewById(R.id.pos_deposit);
        // With an empty second argument, an empty result hides the deposit line below instead of
        // showing the label with no amount.
        String depositSum = formatter.formatPriceTemplate(item.getPosDepositPrice(), "");
        deposit.setVisibility(TextUtils.isEmpty(depositSum) ? View.GONE : View.VISIBLE);
        deposit.setText(config.getBasketPosDepositText() + " " + depositSum);
        deposit.setTextColor(appConfig.getFontColor());

        TextView discount = view.findViewById(R.id.discount);
        discount.setVisibility(discounted ? View.VISIBLE : View.GONE);
        if (discounted) {
            discount.setText(formatter.formatDiscountText(item));
            discount.setTextColor(config.getBasketDiscountFontColor());
            discount.setBackgroundColor(config.getBasketDiscountBackColor());
        }

        TextView requiredAge = view.findViewById(R.id.required_age);
        requiredAge.setVisibility(item.getIsAgeRequired() ? View.VISIBLE : View.GONE);
        if (item.getIsAgeRequired()) {
            requiredAge.setText(formatter.formatRequiredAgeText(item));
            requiredAge.setTextColor(config.getRequiredAgeFontColor());
            requiredAge.setBackgroundColor(config.getRequiredAgeBackColor());
        }

        Button delete = view.findViewById(R.id.delete);
        delete.setText(config.getActionDeleteButtonText());
        delete.setTextColor(appConfig.getDeleteButtonFontColor());
        delete.setBackgroundColor(appConfig.getDeleteButtonBackColor());
        delete.setOnClickListener(v -> {
            // Deletion is keyed by article number together with discount percent. The listener
            // runs after the delete, so the screen sees the changed basket.
            DataManager.deleteBasketItem(item.getArticleNumber(), item.getDiscountPercent());
            basketChangedListener.onClick(v);
        });

        return view;
    }

    /**
     * Used for the plain texts. It always applies the app font colour along with the text.
     */
    private void setText(View row, int id, String text) {
        TextView view = row.findViewById(id);
        view.setText(text);
        view.setTextColor(appConfig.getFontColor());
    }
}
