/*
 * Adapts the Events module's cached JSON array to list rows and starts EventsDetailActivity when a
 * row is tapped. The constructor reads the cache, the module config and the accessory colour once.
 * getCount, getItem and getView all index the same JsonArray, and the config's list field names
 * pick which JSON properties each row shows.
 */
package de.rennemex.mlfbase.features.events.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.events.EventsDetailActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.Settings;

/**
 * The cached events of a module, one row each (ListTextField, and ListText2Field below it), in
 * the order of the cached articles: EventsDetailActivity takes the row's position as the index
 * into them (SELECTEDINDEX).
 */
public class EventsListAdapter extends BaseAdapter {

    private final String featureName;
    private final JsonArray items;
    private final ConfigModule module;
    private final int listItemAccessoryColor;

    /**
     * A NoDataException from reading the cache is passed on, so the caller decides what to show
     * when there is no data.
     */
    public EventsListAdapter(String featureName) throws NoDataException {
        this.featureName = featureName;
        this.items = CacheUtil.getFeature(Feature.Events, featureName);
        this.module = PEConfigReader.getModuleByString(featureName);
        this.listItemAccessoryColor = new AppConfig().getListItemAccessoryColor();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {
        if (conView == null) {
            conView = LayoutInflater.from(App.getInstance()).inflate(R.layout.events_list_rowlayout, parent, false);
            // Done only when a row is inflated; the transparent background and the accessory tint
            // stay with the row when it is recycled.
            conView.setBackgroundColor(Color.TRANSPARENT);
            ((ImageView) conView.findViewById(R.id.image1)).setColorFilter(listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);
        }
        DrawableUtil.processTableItemsTextColor(conView);

        // Each element must be a JSON object; Gson's getAsJsonObject throws for any other element.
        JsonObject item = items.get(position).getAsJsonObject();
        ((TextView) conView.findViewById(R.id.mainText)).setText(JsonUtils.getString(item, module.getString(Settings.LIST_TEXT_FIELD), ""));
        TextView subText = conView.findViewById(R.id.subText);
        String text2 = JsonUtils.getString(item, module.getString(Settings.LIST_TEXT2_FIELD), "");
        subText.setText(text2);
        // Set in both directions because rows are recycled; an empty ListText2Field value hides
        // the second line.
        subText.setVisibility(TextUtils.isEmpty(text2) ? View.GONE : View.VISIBLE);

        // The listener is set again at every bind, so a recycled row opens the event at its
        // current position. The intent is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        conView.setOnClickListener(v -> {
            Intent intent = new Intent(App.getInstance(), EventsDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CALLER_FEATURENAME", featureName);
            intent.putExtra("SELECTEDINDEX", position);
            App.getInstance().startActivity(intent);
        });
        return conView;
    }
}
