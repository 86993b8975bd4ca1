/*
 * Shows a given list of candidate articles, each with an optional image, brand, description and
 * unit price, in reused scango_select_article_item rows. The host activity serves both to inflate
 * rows and to return the choice: a tap sets RESULT_OK with the chosen BasketItem and finishes the
 * activity. The list is kept as passed and never changed here.
 */
package de.rennemex.mlfbase.features.scango.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.ScanGoTextItemFormatter;

import java.util.List;

/**
 * The articles one scan found. Tapping a row closes the chooser with that article as
 * SCANGO_SELECTED_ARTICLE.
 */
public class SelectArticleListAdapter extends BaseAdapter {
    private final Activity activity;
    private final AppConfig appConfig;
    private final ScanGoTextItemFormatter formatter;
    private final LoadImageUtil loadImageUtil = new LoadImageUtil();
    /**
     * Held as passed in; getCount and getItem read it directly.
     */
    private final List<BasketItem> items;

    public SelectArticleListAdapter(Activity activity, String featureName, List<BasketItem> items) {
        this.activity = activity;
        this.appConfig = new AppConfig();
        this.formatter = new ScanGoTextItemFormatter(featureName);
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows get their image visibility set both ways below, so a missing image never
        // shows an earlier article's picture.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.scango_select_article_item, parent, false);
        BasketItem item = items.get(position);

        ImageView image = view.findViewById(R.id.image);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            image.setVisibility(View.VISIBLE);
            loadImageUtil.loadImage(item.getImageUrl(), image);
        } else {
            image.setVisibility(View.GONE);
        }

        setText(view, R.id.brand, item.getBrandName());
        setText(view, R.id.description, item.getLongDescription());
        setText(view, R.id.price, formatter.formatPriceTemplate(item.getUnitPrice()));

        // The click listener is set again on every bind, so a reused row returns the article it
        // shows now, not the one it showed before.
        view.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Intent.putExtra accepts this only because BasketItem is Parcelable or Serializable;
            // the caller reads it back under the same key.
            intent.putExtra("SCANGO_SELECTED_ARTICLE", item);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        });

        return view;
    }

    private void setText(View row, int id, String text) {
        TextView view = row.findViewById(id);
        view.setText(text);
        view.setTextColor(appConfig.getFontColor());
    }
}
