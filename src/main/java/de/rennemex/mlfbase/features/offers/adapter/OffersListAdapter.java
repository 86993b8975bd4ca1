/*
 * Builds a sectioned offers list for a header list view from the cached JSON of one offers
 * feature, and lets the user add an offer to the shopping list. The constructor maps each JSON
 * item to an OffersDataModel and orders the models by group-one sort value, then by the group-two
 * comparator. It then cuts them into runs stored in a LinkedHashMap, whose key order is frozen
 * into the sections array. Row and header callbacks turn a section index into a key through that
 * array and read the models from the map; the "###" in a key picks the header type. Tapping a
 * row's plus box writes to the shopping list through the DAO, shows a confirmation dialog and
 * sends an analytics event.
 */
package de.rennemex.mlfbase.features.offers.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.offers.OffersDataModel;
import de.rennemex.mlfbase.features.offers.OffersTextItemFormatter;
import de.rennemex.mlfbase.features.offers.comparator.Group1Comparator;
import de.rennemex.mlfbase.features.offers.comparator.Group2Comparator;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.RecipeIngredient;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.OffersConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class OffersListAdapter extends SectionAdapter {
    /**
     * Only showConfirmationDialog reads this, as the owner of the dialog.
     */
    protected Activity activity;
    protected OffersConfig config;
    protected AppConfig appConfig;
    protected String featureName;
    /**
     * Comes from the application context and inflates both the row layouts and the header layouts.
     */
    LayoutInflater li;
    /**
     * Maps a section key to its models in display order. The LinkedHashMap insertion order is the
     * section order.
     */
    LinkedHashMap<String, List<OffersDataModel>> tableData;
    /**
     * The map's keys as they stood at the end of the constructor. Every section index used by the
     * list callbacks is looked up here, so tableData must keep the same keys afterwards.
     */
    private final Object[] sections;

    public OffersListAdapter(Activity activity, String featureName) throws NoDataException {
        this.activity = activity;
        this.li = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.config = new OffersConfig(featureName);
        this.appConfig = new AppConfig();
        try {
            // This must be set before getTableData, because mapJsonElementToModel passes
            // featureName to OffersTextItemFormatter.
            this.featureName = featureName;
            this.tableData = getTableData(featureName);
            // When no items remain, getTableData returns null and keySet() throws a
            // NullPointerException. That exception and any other from loading land in the catch
            // below, so the caller only ever sees NoDataException.
            sections = tableData.keySet().toArray();
            Logger.Log("Init OffersListAdapter");
        } catch (Exception e) {
            throw new NoDataException();
        }
    }

    private LinkedHashMap<String, List<OffersDataModel>> getTableData(String featureName) {
        JsonArray jTableData;
        LinkedHashMap<String, List<OffersDataModel>> tableData;

        tableData = new LinkedHashMap<>();

        // This reads the feature's JSON array from the cache. The result may be null.
        JsonArray feature = CacheUtil.getFeatureOrNull(Feature.Offers, featureName);
        jTableData = JsonUtils.cleanUpExpiredItems(feature, featureName, "ValidFromField", "ValidUntilField");

        if (jTableData.size() == 0)
            return null;

        String sectionOne = null;
        String lastSectionOne = null, lastSectionTwo = null;
        List<OffersDataModel> list = new ArrayList<>();
        OffersDataModel model;

        if (jTableData.size() == 0)
            return null;

        List<OffersDataModel> finallist = new ArrayList<>();

        for (JsonElement item : jTableData) {
            model = mapJsonElementToModel(item);
            if (model != null)
                finallist.add(model);
        }
        // This first sort by Group1Comparator still decides the order of ties after the regrouping
        // below, because Collections.sort is stable and the filtering in
        // sortSecondLevelListSection keeps the list order.
        Collections.sort(finallist, new Group1Comparator());

        // Models whose sortLvl1 is -1 are left out of the returned list, so they never reach a
        // section.
        List<OffersDataModel> secondLevelList = sortSecondLevelList(finallist);

        // Groups the ordered models into sections. A run of equal sectionTwo values becomes one
        // list. The first run under each sectionOne is keyed "sectionOne###sectionTwo", and later
        // runs under the same sectionOne are keyed "sectionOne\nsectionTwo" and headed by
        // sectionTwo alone, so a sectionTwo in two groups keeps a section in each. Example:
        // (A,x),(A,x),(A,y),(B,z) gives the keys "A###x", "A\ny" and "B###z".
        for (OffersDataModel eachList : secondLevelList) {
            model = eachList;

            // Last element set
            if (lastSectionOne == null && lastSectionTwo == null) {
                // The first model opens the first run, and its sectionOne is remembered for that
                // run's "###" key.
                lastSectionOne = model.sectionOne;
                lastSectionTwo = model.sectionTwo;
                list.add(model);

                sectionOne = model.sectionOne;

                continue;
            }

            // SectionOne bereich
            if (!lastSectionOne.equals(model.sectionOne)) {
                // Modelsection zwei gleich den alten, aktuelle section zwei hinzufügen
                if (lastSectionTwo != null && lastSectionTwo.equals(model.sectionTwo)) {
                    // When sectionOne changes but sectionTwo does not, the model joins the current
                    // run and the run's key later takes the new sectionOne. Example:
                    // (A,x),(B,x),(B,y) stores "B###x" holding both x models, then "B\ny".
                    model.showSection = true;
                    list.add(model);
                    lastSectionOne = model.sectionOne;
                    lastSectionTwo = model.sectionTwo;
                    sectionOne = model.sectionOne;
                } else {
                    // Alte Sektion neue anlegen
                    if (sectionOne == null) {
                        // If a key comes up again, put replaces the earlier list. The
                        // LinkedHashMap keeps the key at its first position, so the earlier models
                        // are lost from the view.
                        tableData.put(lastSectionOne + "\n" + lastSectionTwo, list);
                    } else {
                        // Neue Section mit Gruppe1 und Gruppe2 anlegen
                        tableData.put(sectionOne + "###" + lastSectionTwo, list);
                    }

                    list = new ArrayList<>();
                    model.showSection = true;
                    list.add(model);
                    lastSectionTwo = model.sectionTwo;
                    lastSectionOne = model.sectionOne;
                    sectionOne = model.sectionOne;
                }
            } else {  // section eins bereich
                // Objects.equals is used here because sectionTwo may be null. Two null values
                // count as the same run.
                if (Objects.equals(lastSectionTwo, model.sectionTwo)) {
                    list.add(model);
                    lastSectionTwo = model.sectionTwo;
                } else {
                    // hinzufügen wenn Gruppe 2 anders ist
                    if (sectionOne == null) {
                        tableData.put(lastSectionOne + "\n" + lastSectionTwo, list);
                    } else {
                        tableData.put(sectionOne + "###" + lastSectionTwo, list);
                        // Once the first run under a sectionOne is stored, sectionOne is cleared.
                        // Following runs of the same group then get a key without "###" and a
                        // one-line header.
                        sectionOne = null;
                    }

                    // The model that ended the previous run becomes the first entry of a fresh
                    // list.
                    lastSectionOne = model.sectionOne;
                    lastSectionTwo = model.sectionTwo;
                    list = new ArrayList<>();
                    list.add(model);
                }
            }
        }

        // The last run is never flushed inside the loop, so it is stored here. An empty sectionOne
        // also gives a key without "###".
        if (sectionOne == null || sectionOne.equals("")) {
            // If every item was dropped, the loop never runs and this stores a single key built
            // from the two null values, mapped to an empty list.
            tableData.put(lastSectionOne + "\n" + lastSectionTwo, list);
        } else {
            tableData.put(sectionOne + "###" + lastSectionTwo, list);
        }

        return tableData;
    }

    /**
     * Collects the distinct sortLvl1 values except -1, sorts them in ascending order, and appends
     * each value's models in turn. Example: values 3,1,-1,3 give the order 1 then 3, and the -1
     * model is not in the result.
     */
    private List<OffersDataModel> sortSecondLevelList(List<OffersDataModel> finalList) {
        List<OffersDataModel> finallist = new ArrayList<>();
        List<Integer> sortLvl1 = new ArrayList<>();

        for (OffersDataModel eachsort : finalList) {
            if (-1 != eachsort.sortLvl1 && !sortLvl1.contains(eachsort.sortLvl1)) {
                sortLvl1.add(eachsort.sortLvl1);
            }
        }
        Collections.sort(sortLvl1);

        for (Integer orderNo : sortLvl1) {
            finallist.addAll(sortSecondLevelListSection(finalList, orderNo));
        }

        return finallist;
    }

    /**
     * Picks the models with the given sortLvl1 in their current order and sorts only them with
     * Group2Comparator. A block's internal order therefore comes from group two, and equal items
     * keep the Group1Comparator order.
     */
    private List<OffersDataModel> sortSecondLevelListSection(List<OffersDataModel> finalList, Integer orderNo) {
        List<OffersDataModel> finallist = new ArrayList<>();

        for (OffersDataModel eachlist : finalList) {
            if (eachlist.sortLvl1 == orderNo) {
                finallist.add(eachlist);
            }
        }
        Collections.sort(finallist, new Group2Comparator());

        return finallist;
    }

    /**
     * Returns null when any step throws, for example when the item is not a JSON object or a
     * required field is missing. getTableData then skips that item.
     */
    private OffersDataModel mapJsonElementToModel(JsonElement item) {
        DateFormat mlfDateFormat, formatValidFrom, formatValidUntil;
        Date datFrom, datUntil;

        try {
            OffersDataModel lOffersDataModel = new OffersDataModel();

            lOffersDataModel.sectionOne = JsonUtils.getString((JsonObject) item, config.getItemGroup1Field());
            lOffersDataModel.sectionTwo = JsonUtils.getString((JsonObject) item, config.getItemGroup2Field());
            lOffersDataModel.imgGuid = JsonUtils.getString((JsonObject) item, config.getItemImageField());
            // The image service URL is requested with 1000 by 1000 as its size arguments.
            lOffersDataModel.imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(config.getImageService(), lOffersDataModel.imgGuid, 1000, 1000);

            //formatter
            OffersTextItemFormatter txtItemFormatter = new OffersTextItemFormatter(featureName, (JsonObject) item);
            lOffersDataModel.textItem1 = txtItemFormatter.formatTemplate(config.getItemText());
            lOffersDataModel.textItem2 = txtItemFormatter.formatTemplate(config.getItemText2());
            lOffersDataModel.textItem3 = txtItemFormatter.formatTemplate(config.getItemText3());
            lOffersDataModel.textItem4 = txtItemFormatter.formatTemplate(config.getItemText4());
            lOffersDataModel.textItem5 = txtItemFormatter.formatTemplate(config.getItemText5());

            lOffersDataModel.discount = JsonUtils.getString((JsonObject) item, config.ItemDiscountTextField());

            lOffersDataModel.price = txtItemFormatter.formatPriceTemplate(config.getItemPriceField());
            lOffersDataModel.price2 = txtItemFormatter.formatPriceTemplate(config.getItemPrice2Field());

            // Records which of the five text templates is the description, if any. The first match
            // counts, and 0 means none. getRowView then lets that text view use up to three lines.
            if(OffersTextItemFormatter.isDescriptionTextItem(config.getItemText()))
            {
                lOffersDataModel.descriptionTextItem = 1;
            }
            else if(OffersTextItemFormatter.isDescriptionTextItem(config.getItemText2()))
            {
                lOffersDataModel.descriptionTextItem = 2;
            }
            else if(OffersTextItemFormatter.isDescriptionTextItem(config.getItemText3()))
            {
                lOffersDataModel.descriptionTextItem = 3;
            }
            else if(OffersTextItemFormatter.isDescriptionTextItem(config.getItemText4()))
            {
                lOffersDataModel.descriptionTextItem = 4;
            }
            else if(OffersTextItemFormatter.isDescriptionTextItem(config.getItemText5()))
            {
                lOffersDataModel.descriptionTextItem = 5;
            }
            else
            {
                lOffersDataModel.descriptionTextItem = 0;
            }

            // Source dates are read as day.month.year. In the output patterns only the letters are
            // pattern fields. In "yyyy-MM-dd 23:59:59" the time is literal text, so validUntil
            // always ends at 23:59:59. validFrom shows 00:00:00, because the parsed date carries
            // no time.
            mlfDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
            formatValidFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatValidUntil = new SimpleDateFormat("yyyy-MM-dd 23:59:59");

            try {
                datFrom = mlfDateFormat.parse(JsonUtils.getString((JsonObject) item, config.getValidFromField()));
                datUntil = mlfDateFormat.parse(JsonUtils.getString((JsonObject) item, config.getValidUntilField()));

                lOffersDataModel.validFrom = formatValidFrom.format(datFrom);
                lOffersDataModel.validUntil = formatValidUntil.format(datUntil);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Gson's get returns null for a missing member, so an item without either sort field
            // or ArticleGuid throws here. The outer catch then drops that item.
            lOffersDataModel.sortLvl1 = item.getAsJsonObject().get(config.getItemGroup1SortField()).getAsInt();
            lOffersDataModel.sortLvl2 = item.getAsJsonObject().get(config.getItemGroup2SortField()).getAsInt();
            lOffersDataModel.articleGuid = item.getAsJsonObject().get("ArticleGuid").getAsString();

            return lOffersDataModel;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int numberOfSections() {
        return sections.length;
    }

    @Override
    public int numberOfRows(int section) {
        // Turns the section index into its key through the frozen sections array, then counts that
        // key's models.
        String sectionTitle = (String) this.sections[section];
        return tableData.get(sectionTitle).size();
    }

    @Override
    public Object getRowItem(int section, int row) {
        // Rows are read from tableData by getRowView, so no row object is returned here.
        return null;
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        OffersViewHolder holder;
        View vi = convertView;
        String sectionTitle = (String) this.sections[section];

        // rowmodel
        final OffersDataModel model = tableData.get(sectionTitle).get(row);

        // A new view is inflated only when no recycled one is given. Its child views are cached in
        // an OffersViewHolder stored as the view's tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            // inflate the view
            holder = new OffersViewHolder();
            vi = li.inflate(App.getInstance().getResources().getLayout(R.layout.activity_offers_rowlayout), parent, false);

            holder.imageView = vi.findViewById(R.id.offerItemImage);
            holder.imageView.setTag(R.string.offers_broadcast_imgguid, model.imgGuid);
            holder.imageView.setTag(R.string.offers_broadcast_articleguid, model.articleGuid);
            holder.textItem1 = vi.findViewById(R.id.textItem1);
            holder.textItem2 = vi.findViewById(R.id.textItem2);
            holder.textItem3 = vi.findViewById(R.id.textItem3);
            holder.textItem4 = vi.findViewById(R.id.textItem4);
            holder.textItem5 = vi.findViewById(R.id.textItem5);

            holder.itemImageBox = vi.findViewById(R.id.itemImageBox);
            holder.plusBox = vi.findViewById(R.id.plusbox);
            holder.plusIcon = vi.findViewById(R.id.offerItemRowPlusTxt);
            holder.priceBox = vi.findViewById(R.id.offerItemRowPriceBox);
            holder.offerTextItems = vi.findViewById(R.id.offerTextItems);

            holder.discount = vi.findViewById(R.id.offerItemRowDiscount);
            holder.price = vi.findViewById(R.id.offerItemRowPrice);
            holder.price2 = vi.findViewById(R.id.offerItemRowPrice2);

            // Colours, the plus icon tint and the shopping-list flag come from configuration only.
            // They are the same for every row, so they are set once per inflated view and not on
            // each bind.
            holder.textItem1.setTextColor(appConfig.getFontColor());
            holder.textItem2.setTextColor(appConfig.getFontColor2());
            holder.textItem3.setTextColor(appConfig.getFontColor2());
            holder.textItem4.setTextColor(appConfig.getFontColor2());
            holder.textItem5.setTextColor(appConfig.getFontColor2());

            holder.price.setTextColor(config.getItemPriceFontColor());
            holder.price2.setTextColor(config.getItemPrice2FontColor());
            holder.plusBox.setBackgroundColor(config.getPlusBackColor());

            Drawable drawable = holder.plusIcon.getDrawable();
            if(null != drawable) {
                drawable.setColorFilter(config.getPlusFontColor(), PorterDuff.Mode.MULTIPLY);
                holder.plusIcon.setImageDrawable(drawable);
            }
            holder.shoppingListEnabled = config.getIsShoppingListEnabled();

            vi.setTag(holder);
        } else {
            holder = (OffersViewHolder) vi.getTag();
        }

        // Everything below runs on every bind, so a recycled view shows the current model and not
        // the one it was built for.
        PEImageLoader.getInstance().displayImage(model.imageUrl, holder.imageView);

        setTextAndVisibily(holder.textItem1, model.textItem1);
        setTextAndVisibily(holder.textItem2, model.textItem2);
        setTextAndVisibily(holder.textItem3, model.textItem3);
        setTextAndVisibily(holder.textItem4, model.textItem4);
        setTextAndVisibily(holder.textItem5, model.textItem5);
        if(model.descriptionTextItem > 0) {
            if (model.descriptionTextItem == 1) {
                holder.textItem1.setMaxLines(3);
            } else if (model.descriptionTextItem == 2) {
                holder.textItem2.setMaxLines(3);
            } else if (model.descriptionTextItem == 3) {
                holder.textItem3.setMaxLines(3);
            } else if (model.descriptionTextItem == 4) {
                holder.textItem4.setMaxLines(3);
            } else if (model.descriptionTextItem == 5) {
                holder.textItem5.setMaxLines(3);
            }
        }
        // A recycled view may still show an earlier discount, so an empty discount clears the text
        // and makes the background transparent.
        if(!TextUtils.isEmpty(model.discount)) {
            holder.discount.setText(model.discount);
            holder.discount.setTextColor(config.getItemDiscountFontColor());
            holder.discount.setBackgroundColor(config.getItemDiscountBackColor());
        } else {
            holder.discount.setText("");
            holder.discount.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.price.setText(model.price);
        holder.price2.setText(model.price2);
        // The strike-through flag is OR-ed onto the current flags. Repeating this on a recycled
        // view leaves the flags unchanged.
        holder.price2.setPaintFlags(holder.price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        if(holder.shoppingListEnabled) {
            // The listener is set again on each bind, so the lambda captures this row's model and
            // replaces the listener left by an earlier bind of the same view.
            holder.plusBox.setOnClickListener(v -> {
                addArticleToShoppingList(model);
                showConfirmationDialog();
            });
        }
        // Text area gets the width left over by image, price and (optional) plus box
        if (holder.shoppingListEnabled){
            // The text block takes whatever width is left, with the layout widths taken as pixel
            // values. Example: a display width of 1080 minus image 200, price 250 and plus box 120
            // leaves 510.
            holder.offerTextItems.getLayoutParams().width =
                    App.getInstance().DisplayWidth - holder.itemImageBox.getLayoutParams().width -
                            holder.priceBox.getLayoutParams().width - holder.plusBox.getLayoutParams().width;
        } else {
            holder.plusBox.setVisibility(View.GONE);
            holder.offerTextItems.getLayoutParams().width =
                    App.getInstance().DisplayWidth - holder.itemImageBox.getLayoutParams().width -
                            holder.priceBox.getLayoutParams().width;
        }
        return vi;
    }

    /**
     * Empty or null text hides the view without clearing it, so the old text stays hidden until a
     * later non-empty value replaces it.
     */
    private static void setTextAndVisibily(TextView holderText, String text) {
        if (!TextUtils.isEmpty(text)) {
            holderText.setText(text);
            holderText.setVisibility(View.VISIBLE);
        } else {
            holderText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one unit of the offer to the shopping list. Entries are matched by origin Offers and
     * the composed article guid: an existing entry is incremented, and a missing one is inserted.
     */
    public void addArticleToShoppingList(OffersDataModel model) {
        RecipeIngredient shoppingArticle = new RecipeIngredient();
        shoppingArticle.quantity = 1;
        shoppingArticle.title = model.textItem1;
        // A guid without "###" gets the title appended, so the same guid with different titles
        // gives separate entries. Example: "G1" with the title "Milk" becomes "G1###Milk".
        shoppingArticle.articleGuid = model.articleGuid.contains("###") ? model.articleGuid : model.articleGuid + "###" +  shoppingArticle.title;
        Logger.LogDebug("GUID OFFERS       ::"+shoppingArticle.articleGuid);
        ShoppingListV2Model slEntry = getShoppingListItemByArticleGuid(shoppingArticle.articleGuid);

        // ArticleEntry in ShoppingList Found, increase Quantity if number otherwise ignore
        if (slEntry != null) {
            String entryQuantity = slEntry.getQuantity();

            // Only a quantity made of digits is increased. Example: "2" becomes "3". A quantity
            // such as "1 kg" is left as it is, and nothing is written.
            if (!TextUtils.isEmpty(entryQuantity) && TextUtils.isDigitsOnly(entryQuantity)) {
                int newQuantity = Integer.valueOf(entryQuantity) + shoppingArticle.quantity;
                slEntry.setQuantity(newQuantity + "");
                slEntry.setTimestamp(System.currentTimeMillis());
                App.getInstance().getDaoSession().getShoppingListV2ModelDao().update(slEntry);
            }
        } else {
            slEntry = new ShoppingListV2Model();
            slEntry.setItemName(shoppingArticle.title);
            slEntry.setQuantity(shoppingArticle.quantity + "");
            slEntry.setChecked(false);
            slEntry.setOrigin(Feature.Offers.name());
            slEntry.setOriginFeatureName(featureName);
            slEntry.setArticleGuid(shoppingArticle.articleGuid);
            slEntry.setTimestamp(System.currentTimeMillis());
            ShoppingListHelper helper = new ShoppingListHelper(featureName);

            // Before the insert, the helper removes the oldest checked item whenever its
            // checked-item limit is reached.
            if (helper.isCheckedMaxCountAchieved()) {
                helper.deleteOldestCheckedItem();
            }
            App.getInstance().getDaoSession().getShoppingListV2ModelDao().insert(slEntry);
        }

        JsonArray feature = CacheUtil.getFeatureOrNull(Feature.Offers, featureName);
        // The analytics lookup uses the model's own articleGuid, not the composed guid stored in
        // the shopping list.
        JsonObject item = JsonUtils.findItemByArticleGuid(feature, model.articleGuid);
        if(item != null) {
            String articleNumber = item.get("ArticleNumber").getAsString();
            GA.trackEvent(MLFGaIntStrings.ShoppingListName, MLFGaIntStrings.Offers_Events_Add, articleNumber);
        }
    }

    /**
     * Shows a dialog with no title and only a positive button. The message and the button text
     * come from configuration.
     */
    private void showConfirmationDialog() {
        String title = null;
        String message = config.getShoppingListAddedText();
        String positiveButton = appConfig.getOkButtonText();
        AlertDialogHelper.showDialog(activity, title, message, positiveButton, null);
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        // getSectionHeaderItemViewType returns only 0 and 1, so this count covers both header
        // layouts.
        return 2;
    }

    @Override
    public int getSectionHeaderItemViewType(int section) {
        String sectionTitle = (String) this.sections[section];
        if (sectionTitle == null)
            return 0;

        // Keys containing "###" (first run of a sectionOne) get type 0, the two-line header; the
        // other keys get type 1. No key is null, as each holds its sectionOne; a null one would
        // count as 0. The count of 2 above must cover these values.
        return sectionTitle.contains("###") ? 0 : 1;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        String sectionTitle = (String) this.sections[section];

        // No key is null, as each holds its sectionOne; a null key would get no header content
        // and the given convertView returned as is.
        if (sectionTitle == null)
            return convertView;

        // A recycled header is reused as it is. This relies on the list passing back a view of the
        // same header type, whose layout matches the branch below.
        if (convertView == null) {
            if(getSectionHeaderItemViewType(section) == 1) {  //Section 2
                convertView = li.inflate(App.getInstance().getResources().getLayout(R.layout.activity_offers_subsection), null);
            }else{
                convertView = li.inflate(App.getInstance().getResources().getLayout(R.layout.activity_offers_section), null);
            }
        }

        // Section 1
        if(getSectionHeaderItemViewType(section) == 0){
            TextView tvSectionTitle = convertView.findViewById(android.R.id.text1);
            // Example: the key "A###x" gives "A" for the title line.
            tvSectionTitle.setText(sectionTitle.split("###")[0]);
            tvSectionTitle.setTextSize(20);
            tvSectionTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            tvSectionTitle.setBackgroundColor(config.getItemGroup1BackColor());
            tvSectionTitle.setTextColor(config.getItemGroup1FontColor());
            tvSectionTitle.setPadding(10, 10, 10, 10);

            TextView tvSubTitle = convertView.findViewById(android.R.id.text2);
            // The limit -1 keeps trailing empty strings, so a key with an empty sectionTwo, such
            // as "A###", still has index 1 and gives "" instead of throwing.
            tvSubTitle.setText(sectionTitle.split("###", -1)[1]);
            tvSubTitle.setTextSize(20);
            tvSubTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            tvSubTitle.setTextColor(config.getItemGroup2FontColor());
            tvSubTitle.setBackgroundColor(config.getItemGroup2BackColor());
            tvSubTitle.setPadding(10, 10, 10, 10);

        }else {     // Section 2
            TextView tvSectionTitle = convertView.findViewById(android.R.id.text1);
            // Type 1 shows the sectionTwo of its rows; a missing one leaves the header empty.
            tvSectionTitle.setText(tableData.get(sectionTitle).get(0).sectionTwo);
            // Setting the minimum height to 0 lets the sub-section header shrink to its text plus
            // padding.
            tvSectionTitle.setMinHeight(0);
            tvSectionTitle.setTextSize(20);
            tvSectionTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            tvSectionTitle.setTextColor(config.getItemGroup2FontColor());
            tvSectionTitle.setBackgroundColor(config.getItemGroup2BackColor());
            tvSectionTitle.setPadding(10, 10, 10, 10);
        }
        return convertView;
    }

    /**
     * Returns the first shopping-list entry with origin Offers and the given guid. When there is
     * none, get(0) throws on the empty list and the catch turns that into null.
     */
    private ShoppingListV2Model getShoppingListItemByArticleGuid(String articleGuid) {
        ShoppingListV2Model result;

        try {
            result = App.getInstance().getDaoSession().getShoppingListV2ModelDao()
                    .queryBuilder()
                    .where(ShoppingListV2ModelDao.Properties.Origin.eq(Feature.Offers.name()))
                    .where(ShoppingListV2ModelDao.Properties.ArticleGuid.eq(articleGuid))
                    .list()
                    .get(0);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Holds the child views of one row layout together with the shopping-list flag read at
     * inflation. getRowView stores it as the row view's tag.
     */
    public static class OffersViewHolder {
        public ImageView imageView, plusIcon;
        public TextView textItem1, textItem2, textItem3, textItem4, textItem5;
        public TextView discount, price, price2;
        public LinearLayout itemImageBox, plusBox, priceBox;
        public RelativeLayout offerTextItems;
        public boolean shoppingListEnabled;
    }
}
