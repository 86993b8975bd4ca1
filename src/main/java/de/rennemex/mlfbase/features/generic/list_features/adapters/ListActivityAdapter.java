/*
 * Feeds a feature's cached JSON rows into a list view, sorting them by the text field when index
 * and grouping is enabled. Each row shows the configured text, an optional second text, an
 * optional thumbnail and a section header wherever the first letter changes. A click opens either
 * a web page built from the row's URL field, optionally with a signed query part, or the detail
 * activity chosen by AppRouter. The filter narrows items by the configured search fields, while
 * origData keeps the full set, which reinit and an empty query restore.
 */
package de.rennemex.mlfbase.features.generic.list_features.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AppRouter;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.Hasher;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.RenderUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;

import java.util.Date;
import java.util.List;

public class ListActivityAdapter extends BaseAdapter implements SectionIndexer, Filterable
{
    private ConfigModule getModule()
    {
        return PEConfigReader.getModuleByString(this.featureName);
    }
    // List items
    protected JsonArray items;
    /**
     * Full, possibly sorted data; items points to it after construction and after reinit, and to a
     * filtered array after a non-empty search.
     */
    protected JsonArray origData;

    private int listItemAccessoryColor;

    /**
     * Holds the config key name, ListTextField or ItemTextField, that supplied the text field; it
     * is passed to the section lookup, while itemTextFieldName is the row field that key names.
     */
    private String configItemTextField;
    private String itemTextFieldName;
    protected List<String> searchFields;

    private LoadImageUtil loadImageUtil;
    private Drawable thumbnailFallback;
    public static class ViewHolder
    {
        public ImageView thumbnail;
        public TextView textView;
        public TextView textView2;
        public ImageView image2;
        public LinearLayout header;
    }
 
    protected Class detailsActivity;
    protected Feature featureType;
    /**
     * Holds only the arrow of the most recently inflated row; each new row overwrites it.
     */
    protected ImageView arrowImage;

    protected String featureName;
    boolean isListImageEnabled;

    /**
     * The constructor declares NoDataException and catches nothing, so ListActivity receives it
     * and falls back to loading or to the placeholder.
     */
    public ListActivityAdapter(Feature featureType, String featureName) throws NoDataException
    {
        this.featureType = featureType;
        this.featureName = featureName;

        this.searchFields = getModule().getStringList("ListSearchFields");

        // fall back to the ItemTextField tag if ListTextField is not configured
        this.configItemTextField = getModule().hasKey("ListTextField") ? "ListTextField" : "ItemTextField";
        this.itemTextFieldName = getModule().getString(this.configItemTextField);
        // if indexing is enabled, sort the content
        if (getModule().getBoolOrDefault("ListIndexAndGroupingEnabled", false))
        {
            this.items = CacheUtil.getFeature(featureType, featureName);
            this.items = JsonUtils.sort(this.items, this.itemTextFieldName);
            this.origData = this.items;
        }
        else
        {
            this.items = CacheUtil.getFeature(featureType, featureName);
            this.origData = this.items;
        }

        this.loadImageUtil = new LoadImageUtil();
        this.thumbnailFallback = DrawableUtil.getDrawable(R.drawable.blank);

        this.isListImageEnabled = getModule().getBoolOrDefault("ListImageEnabled");
        this.listItemAccessoryColor = (new AppConfig()).getListItemAccessoryColor();
    }

    public int getCount()
    {
        // A null cache result gives an empty list instead of failing here.
        return (this.items == null) ? 0 : this.items.size();
    }
 
    /**
     * Rows are read from items by position in getView and in the click listener, not through this
     * method.
     */
    public Object getItem(int i)
    {
        return null;
    }
 
    public long getItemId(int i)
    {
        return 0;
    }
 
    public View getView(int position, View conView, ViewGroup parent)
    {
        ViewHolder holder;

        // Inflates the row once and caches its child views in a ViewHolder on the tag; the arrow
        // tint is also applied only here, since recycled rows keep it.
        if (conView == null)
        {
            conView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_list_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = conView.findViewById(R.id.thumbnail);
            holder.textView = conView.findViewById(R.id.mainText);
            holder.textView2 = conView.findViewById(R.id.subText);
            holder.image2 = conView.findViewById(R.id.image2);
            holder.header = conView.findViewById(R.id.section);
            conView.setBackgroundColor(Color.TRANSPARENT);
            conView.setTag(holder);

            ImageView arrowImage = conView.findViewById(R.id.image1);
            arrowImage.setColorFilter(this.listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);
            this.arrowImage = arrowImage;
        }
        else
        {
            holder = (ViewHolder) conView.getTag();
        }

        // check if text color should be changed
        DrawableUtil.processTableItemsTextColor(conView);

        JsonObject curItem = this.items.get(position).getAsJsonObject();
        String text = JsonUtils.getString(curItem, this.itemTextFieldName, "");
        holder.textView.setText(text);

        // The switch is module-wide, so every row takes the same branch and a recycled row never
        // needs its gravity or visibility restored.
        if (getModule().getBoolOrDefault("ListText2Enabled"))
        {
            String text2 = JsonUtils.getString(curItem, getModule().getString("ListText2Field"), "");
            holder.textView2.setText(text2);
        }
        else
        {
            // center the text
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
            holder.textView2.setVisibility(View.GONE);
        }

        // check if it is needed to show the section separator
        if (getModule().getBoolOrDefault("ListIndexAndGroupingEnabled", false))
        {
            // The section key is the upper-cased first character, or 0 for an empty text. A header
            // shows when it differs from the previous row's, so "apple" and "Avocado" share the 'A'
            // header.
            char sectionForCurrentItem = text.isEmpty() ? 0 : text.toUpperCase().charAt(0);

            // first item
            if (position == 0)
            {
                // The first row always starts a section.
                RenderUtils.setSection(holder.header, text);
                holder.header.setVisibility(View.VISIBLE);
            }
            // following items
            else
            {
                // Compares with the previous row in the current items, so after filtering the
                // headers follow the filtered order.
                String previousText = JsonUtils.getString(this.items.get(position-1), this.itemTextFieldName, "");
                char previousSection = previousText.isEmpty() ? 0 : previousText.toUpperCase().charAt(0);

                if (sectionForCurrentItem != previousSection)
                {
                    RenderUtils.setSection(holder.header, text);
                    holder.header.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.header.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            holder.header.setVisibility(View.GONE);
        }

        // The second image is hidden for every row.
        holder.image2.setVisibility(View.GONE);

        if (this.isListImageEnabled)
        {
            String listItemImageUrl = PEImageUrlGenerator.getListItemImageUrl(this.featureType, this.featureName, curItem);
            // A failed or missing image falls back to the blank drawable passed here.
            this.loadImageUtil.loadImage(listItemImageUrl, holder.thumbnail, this.thumbnailFallback);
        }
        else
        {
            holder.thumbnail.setVisibility(View.GONE);
        }

        // A fresh listener captures this position on each bind, so a recycled view opens the row
        // it now shows.
        conView.setOnClickListener(getOnclickListener(position));

        return conView;
    }

    private View.OnClickListener getOnclickListener(final int position)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ListActivityAdapter.this.featureType == Feature.GroupedTable_Web)
                {
                    // Any failure reading the URL field, such as a missing key, leaves itemUrl
                    // null, and the click then does nothing.
                    String itemUrl = null;
                    try
                    {
                        itemUrl = ListActivityAdapter.this.items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(ListActivityAdapter.this.featureName).getString("UrlField")).getAsString();
                    }
                    catch(Exception e){}
                    if(!TextUtils.isEmpty(itemUrl))
                    {   
                        Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
                        // Android needs the new-task flag when startActivity is called on a
                        // context that is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("CALLER_FEATURENAME", ListActivityAdapter.this.featureName);

                        String url = itemUrl;
                        
                        // The signed part is appended only when the module configures a
                        // TwtvHashBuilder field name.
                        if (!TextUtils.isEmpty(PEConfigReader.getModuleByString(ListActivityAdapter.this.featureName).getString("TwtvHashBuilder")))
                        {
                            String delayAndHash = createTierwohltvUrlHashPart(ListActivityAdapter.this.items.get(position).getAsJsonObject());
                            url += delayAndHash;
                        }
                        
                        intent.putExtra("URL", url);
                        intent.putExtra("TITLE", JsonUtils.getString(ListActivityAdapter.this.items, position, ListActivityAdapter.this.itemTextFieldName, ""));

                        App.getInstance().startActivity(intent);
                    }
                }
                else
                {
                    // Only the class of the returned activity is used, to build the intent; a null
                    // result means no detail screen and the click is ignored.
                    Activity detailsActivity = AppRouter.getDetailActivity(ListActivityAdapter.this.featureType, ListActivityAdapter.this.featureName, JsonUtils.getArticleNumber(ListActivityAdapter.this.items, position));
                    
                    if (detailsActivity != null)
                    {
                        Intent intent = new Intent(App.getInstance(), detailsActivity.getClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Expects the row to carry an ArticleGuid string; the detail activity
                        // receives it along with the caller feature name.
                        intent.putExtra("ARTICLEGUID",ListActivityAdapter.this.items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
                        intent.putExtra("CALLER_FEATURENAME", ListActivityAdapter.this.featureName);

                        App.getInstance().startActivity(intent);
                    }
                }
            }

        };
    }

    /**
     * Builds a query suffix signed with Hasher.md5 over the user id, the time, the delay and the
     * row's hash-builder value, concatenated. Example: time 1000, delay 300 and value "x" hash
     * "App1000300x", and the result is "&userID=App&time=1000&delay=300&hash=" followed by that
     * digest.
     */
    private String createTierwohltvUrlHashPart(JsonObject rowItem)
    {
        String userID = "App";
        
        final ConfigModuleWrapper wrapper = new ConfigModuleWrapper(this.featureName);

        String hashBuilderValue = JsonUtils.getString(rowItem, wrapper.getString("TwtvHashBuilder"));

        // without a hash builder value no hash part is appended
        if (TextUtils.isEmpty(hashBuilderValue))
        {
            return "";
        }

        // Current time in whole seconds, rounded: 1500 ms becomes 2.
        long currentTimestamp = Math.round(new Date().getTime() / 1000.0);

        int tierWohlTvDelay = getTierwohlTvDelay(rowItem, wrapper);

        String md5Hash = Hasher.md5(userID + currentTimestamp + tierWohlTvDelay + hashBuilderValue);

        return String.format("&userID=%s&time=%d&delay=%d&hash=%s", userID, currentTimestamp, tierWohlTvDelay, md5Hash);
    }

    /**
     * Reads the row field named by TwtvDelay; an empty or non-integer value such as "5m" keeps the
     * default of 300 (60*5).
     */
    private int getTierwohlTvDelay(final JsonObject item, final ConfigModuleWrapper wrapper)
    {
        String delay = JsonUtils.getString(item, wrapper.getString("TwtvDelay"));
        int delayInt = 60*5;

        if (!TextUtils.isEmpty(delay))
        {
            try
            {
                delayInt = Integer.valueOf(delay);
            }
            catch (Exception e)
            {
                //No need for exception handling here, default value is set
            }
        }

        return delayInt;
    }

    /**
     * Delegates to RenderUtils with the current items, so after filtering the sidebar jumps within
     * the filtered list.
     */
    public int getPositionForSection(int section)
    {
        return RenderUtils.getPositionForSection(this.items, this.featureName, section, this.configItemTextField);
    }

    public int getSectionForPosition(int i)
    {
        return 0;
    }

    public Object[] getSections()
    {
        return null;
    }

    /**
     * Per Android's Filter, performFiltering runs on a worker thread and publishResults on the UI
     * thread, so items is swapped and the list refreshed only there.
     */
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) 
            {
                ListActivityAdapter.this.items = (JsonArray) results.values;
                notifyDataSetChanged();
            }
            @Override
            protected FilterResults performFiltering(final CharSequence constraint)
            {
                CharSequence filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                // Scans the current items, not origData, which is why callers call reinit first;
                // an empty query returns origData in full.
                if(filterString.toString().length() > 0)
                {
                    final JsonArray tempArray = new JsonArray();
                    for (JsonElement rowitem : ListActivityAdapter.this.items)
                    {
                        for (String searchField : ListActivityAdapter.this.searchFields)
                        {
                            JsonElement searchFieldVal = rowitem.getAsJsonObject().has(searchField) ? rowitem.getAsJsonObject().get(searchField) : null;
                            // Case-insensitive substring test; a row is added once, at its first
                            // matching field, e.g. query "Ab" matches the Title value "Cab" and
                            // the break skips the remaining fields.
                            if (searchFieldVal != null && !searchFieldVal.isJsonNull() && searchFieldVal.getAsString().toLowerCase().contains(filterString))
                            {
                                tempArray.add(rowitem);
                                break;
                            }
                        }
                    }
                    results.values = tempArray;
                    results.count = tempArray.size();
                }
                else
                {
                    results.values = ListActivityAdapter.this.origData;
                    results.count = ListActivityAdapter.this.origData.size();
                 }

                return results;
            }
        };
    }

    /**
     * Points items back at the full data without copying, so the next filter starts from every
     * row.
     */
    public void reinit() 
    {
        this.items = this.origData;
    }
}
