/*
 * Keeps two in-memory lists filled from the ShoppingListV2Model table in timestamp order, and maps
 * list positions onto them. Open entries take positions 0 to n-1, the caption takes n when
 * anything is checked, and checked entries follow. notifyDataSetChanged is overridden to reload
 * both lists first. So every change path, whether check, edit or delete, writes through the DAO,
 * then listChanged reloads the lists and posts ShoppingListChangeEvent. Two view types keep reused
 * caption and entry rows apart.
 */
package de.rennemex.mlfbase.features.shopping_list.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ShoppingListChangeEvent;
import de.rennemex.mlfbase.features.shopping_list.fragment.ShoppingListFragment;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ShoppingListConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the shopping list: the open entries, oldest first, then a caption
 * (CheckedTitleText) and the checked entries, last checked first. A row's button checks or
 * unchecks the entry; a tap on the row opens the dialog that changes its text and quantity or
 * deletes it. Every change reloads the list and posts ShoppingListChangeEvent.
 */
public class ShoppingListListAdapter extends BaseAdapter {

    /**
     * Told about every tap on a row or one of its buttons, before the tap is handled.
     */
    public interface OnClickListener {
        void onClick(ShoppingListV2Model item);
    }

    /**
     * These values must stay within 0 and 1, matching getViewTypeCount, which returns 2.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_CAPTION = 1;

    private final ShoppingListFragment fragment;
    private final String featureName;
    private final boolean readOnly;
    private final ShoppingListConfig config;
    private final AppConfig appConfig;
    /**
     * Rebuilt on every reload; together with checkedItems these are the only source for getCount
     * and getItem.
     */
    private final List<ShoppingListV2Model> openItems = new ArrayList<>();
    private final List<ShoppingListV2Model> checkedItems = new ArrayList<>();
    private OnClickListener onClickListener;

    /**
     * With readOnly the rows only show the entries and offer no buttons or dialog.
     */
    public ShoppingListListAdapter(ShoppingListFragment fragment, String featureName, boolean readOnly) {
        this.fragment = fragment;
        this.featureName = featureName;
        this.readOnly = readOnly;
        this.config = new ShoppingListConfig(featureName);
        this.appConfig = new AppConfig();
        loadItems();
    }

    public void registerOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * The position of the caption above the checked entries, or -1 when none is checked.
     */
    public int getCaptionItemPosition() {
        // For example, with 3 open and 2 checked entries the caption sits at position 3.
        return checkedItems.isEmpty() ? -1 : openItems.size();
    }

    /**
     * Reloads the entries from the database and redraws the list.
     */
    public void refreshListView() {
        notifyDataSetChanged();
    }

    /**
     * Callers that changed the table call this, so it reloads the entries first.
     */
    @Override
    public void notifyDataSetChanged() {
        loadItems();
        super.notifyDataSetChanged();
    }

    private void loadItems() {
        openItems.clear();
        checkedItems.clear();
        // Open entries are appended, so they stay oldest first. Checked entries are inserted at
        // the front, which reverses them: timestamps 10, 20 and 30 show as 30, 20, 10.
        for (ShoppingListV2Model item : getDao().queryBuilder().orderAsc(ShoppingListV2ModelDao.Properties.Timestamp).list()) {
            if (isChecked(item)) {
                checkedItems.add(0, item);
            } else {
                openItems.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        // For example, 3 open and 2 checked give 6 rows. With nothing checked there is no caption,
        // so just 3.
        return openItems.size() + (checkedItems.isEmpty() ? 0 : checkedItems.size() + 1);
    }

    /**
     * The entry at this position; null for the caption.
     */
    @Override
    public ShoppingListV2Model getItem(int position) {
        if (position < openItems.size()) {
            return openItems.get(position);
        }
        // For example, with 3 open entries position 3 gives null, 4 gives the first checked entry
        // and 5 the second.
        return position == openItems.size() ? null : checkedItems.get(position - openItems.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With no checked entries the caption position is -1, which never matches, so every row is
        // an entry.
        return position == getCaptionItemPosition() ? TYPE_CAPTION : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (getItemViewType(position) == TYPE_CAPTION) {
            // A reused view of this type is always the caption TextView, because the view types
            // keep caption and entry rows apart.
            TextView caption = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.fragment_shoppinglist_caption, parent, false));
            caption.setText(config.getCheckedTitleText());
            caption.setTextColor(config.getCheckedTitleFontColor());
            caption.setBackgroundColor(config.getCheckedTitleBackColor());
            return caption;
        }

        View view = convertView != null ? convertView : inflater.inflate(R.layout.fragment_shoppinglist_rowlayout, parent, false);
        final ShoppingListV2Model item = getItem(position);
        // A null stored flag counts as open.
        final boolean checked = isChecked(item);

        view.findViewById(R.id.accent).setBackgroundColor(checked ? config.getCheckedAccentColor() : getAccentColor(item));

        TextView quantity = view.findViewById(R.id.quantity);
        quantity.setText(item.getQuantity());
        quantity.setVisibility(TextUtils.isEmpty(item.getQuantity()) ? View.GONE : View.VISIBLE);

        TextView name = view.findViewById(R.id.name);
        name.setText(item.getItemName());

        int fontColor = checked ? config.getFontColorDeleted() : appConfig.getFontColor();
        quantity.setTextColor(fontColor);
        name.setTextColor(fontColor);
        // The strike-through flag is added or removed explicitly because rows are reused. For
        // example, a struck row reused for an open entry loses the line.
        int paintFlags = checked ? name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG;
        name.setPaintFlags(paintFlags);

        Button check = view.findViewById(R.id.check);
        check.setText(checked ? R.string.shoppinglist_uncheck : R.string.shoppinglist_check);
        check.setTextColor(checked ? config.getUncheckButtonFontColor() : config.getCheckButtonFontColor());
        check.setBackgroundColor(checked ? config.getUncheckButtonBackColor() : config.getCheckButtonBackColor());

        // In the scan & go tab an open entry can be scanned into the basket.
        Button scan = view.findViewById(R.id.scan);
        scan.setTextColor(config.getScanButtonFontColor());
        scan.setBackgroundColor(config.getScanButtonBackColor());

        // The row listener is cleared, so a reused row does nothing on tap; the hidden buttons
        // need no listeners.
        if (readOnly) {
            check.setVisibility(View.GONE);
            scan.setVisibility(View.GONE);
            view.setOnClickListener(null);
            return view;
        }

        check.setVisibility(View.VISIBLE);
        check.setOnClickListener(v -> {
            notifyClick(item);
            // checked is captured at bind time, so the tap flips the state this row shows.
            setChecked(item, !checked);
        });

        // The scan button appears only for open entries, and only when the fragment reports it
        // sits in the basket tab activity.
        scan.setVisibility(!checked && fragment.isChildOfTabBasketActivity() ? View.VISIBLE : View.GONE);
        scan.setOnClickListener(v -> {
            notifyClick(item);
            fragment.startScanGoArticleScannerActivityForResult(item.getArticleGuid());
        });

        view.setOnClickListener(v -> {
            notifyClick(item);
            showChangeItemDialog(item);
        });
        return view;
    }

    private void notifyClick(ShoppingListV2Model item) {
        if (onClickListener != null) {
            onClickListener.onClick(item);
        }
    }

    /**
     * Checking an entry makes room first when CheckedMaxCount checked entries are already kept.
     */
    private void setChecked(ShoppingListV2Model item, boolean checked) {
        // The oldest checked entry is deleted before this item is written, so the freed place goes
        // to it.
        if (checked) {
            ShoppingListHelper helper = new ShoppingListHelper(featureName);
            if (helper.isCheckedMaxCountAchieved()) {
                helper.deleteOldestCheckedItem();
            }
        }
        item.setChecked(checked);
        // The fresh timestamp puts the entry first among the checked entries, or last among the
        // open ones when it is unchecked.
        item.setTimestamp(System.currentTimeMillis());
        getDao().update(item);

        GA.trackEvent(config.getTitleAnalytics(),
                checked ? MLFGaIntStrings.ShoppingListEventsStrikeThroughAction : MLFGaIntStrings.ShoppingListEventsReactivateAction,
                item.getItemName());
        listChanged();
    }

    /**
     * YES stores the edited text and quantity, CANCEL (the delete button) deletes the entry and
     * NO leaves it unchanged.
     */
    private void showChangeItemDialog(ShoppingListV2Model item) {
        GA.trackView(config.getTitleAnalytics(),
                config.getTitleAnalytics() + MLFGaIntStrings.ShoppingList_Show_Change_Quality,
                config.getTitle() + MLFGaIntStrings.ShoppingList_Show_Change_Quality);

        AlertDialogHelper.showShoppingListChangeItemDialog(fragment.getActivity(), dr -> {
            // On YES the dialog result carries the edited name and quantity.
            if (dr.result == DialogResult.YES) {
                item.setItemName(dr.name);
                item.setQuantity(dr.quantity);
                getDao().update(item);
                GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ShoppingList_Manual_Update_Action, item.getItemName());
                listChanged();
            } else if (dr.result == DialogResult.CANCEL) {
                getDao().delete(item);
                GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ShoppingList_Manual_Delete_Action, item.getItemName());
                listChanged();
            }
        }, featureName, item.getItemName(), item.getQuantity());
    }

    private void listChanged() {
        refreshListView();
        // This adapter reloads before other subscribers are told, so they see the same table
        // state.
        BusProvider.getInstance().post(new ShoppingListChangeEvent());
    }

    /**
     * The accent of an open entry tells where it came from; typed entries have no origin.
     */
    private int getAccentColor(ShoppingListV2Model item) {
        // Origins are compared with enum names. A null or unknown origin falls through to the
        // user-content colour.
        if (Feature.Offers.name().equals(item.getOrigin())) {
            return config.getOffersAccentColor();
        } else if (Feature.Recipes.name().equals(item.getOrigin())) {
            return config.getRecipesAccentColor();
        } else if (Feature.Barcode_Poster.name().equals(item.getOrigin())) {
            return config.getScanAccentColor();
        }
        return config.getUserContentAccentColor();
    }

    private static boolean isChecked(ShoppingListV2Model item) {
        // Boolean.TRUE.equals treats a null flag as unchecked without unboxing.
        return Boolean.TRUE.equals(item.getChecked());
    }

    private static ShoppingListV2ModelDao getDao() {
        // The DAO is fetched from the app's session on every call; nothing is cached here.
        return App.getInstance().getDaoSession().getShoppingListV2ModelDao();
    }
}
