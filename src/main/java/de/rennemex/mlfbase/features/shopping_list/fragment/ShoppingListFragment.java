/*
 * Shows the stored shopping list and lets the user add items, either as free text typed into the
 * search bar or as articles returned by a barcode scanner activity, and reports screen views and
 * additions to analytics. onViewCreated reads the caller feature names from the arguments, builds
 * the configs and wires up the adapter, the search bar, the scanner button and a keyboard watcher.
 * New and updated entries go straight into the ShoppingListV2Model DAO, and the adapter is
 * notified or refreshed in onResume. Both scanner launchers feed getActivityResult, which either
 * stores the scanned article or hands the scan-go result to the host through a fragment result.
 * The keyboard listener is attached in onViewCreated and removed in onDestroyView, so that removal
 * relies on onViewCreated having run.
 */
package de.rennemex.mlfbase.features.shopping_list.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.features.scango.ArticleScannerActivity;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListScannerActivity;
import de.rennemex.mlfbase.features.shopping_list.adapter.ShoppingListListAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.OnKeyboardVisibilityListener;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.config.ShoppingListConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListArticleDto;
import de.rennemex.mlfbase.widgets.ACKListView;

import java.util.UUID;

/**
 * Implements OnKeyboardVisibilityListener so that the layout watcher added in
 * setKeyboardVisibilityListener can call back onVisibilityChanged on this fragment.
 */
public class ShoppingListFragment extends BaseFragment implements OnKeyboardVisibilityListener {

    private String featureName;
    private String scanGoFeatureName;
    /**
     * Stays null unless the CALLER_SCANGO_FEATURENAME argument is non-empty, and null means the
     * fragment runs standalone.
     */
    private ScanGoConfig scanGoConfig = null;
    private ShoppingListListAdapter adapter;
    private ShoppingListConfig config;

    /**
     * These codes never reach the system; they only tell the two launchers apart inside
     * getActivityResult.
     */
    private static final int SCANNER_REQUEST = 1530;
    private static final int SCANGO_SCANNER_REQUEST = 1535;

    /** GUI */
    private SearchView searchView;
    private LinearLayout searchViewContainer;
    private ImageView barcodeScanner;
    private ACKListView listView;

    /**
     * True only when a scan-go feature name was passed and its config is enabled; trackViewGA uses
     * it to choose which titles to report.
     */
    public boolean isChildOfTabBasketActivity(){
        return scanGoConfig != null && scanGoConfig.isEnabled();
    }

    /**
     * Registered as a field initializer, so registration happens when the fragment is constructed,
     * which AndroidX requires before the fragment is created.
     */
    ActivityResultLauncher<Intent> scannerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                getActivityResult(SCANNER_REQUEST, result.getResultCode(), result.getData());
            });

    ActivityResultLauncher<Intent> scanGoScannerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                getActivityResult(SCANGO_SCANNER_REQUEST, result.getResultCode(), result.getData());
            });

    /**
     * Set by startScanGoArticleScannerActivityForResult and read when the scan-go result arrives;
     * only the most recent value is kept.
     */
    private String articleGuidForScanner;

    /** The keyboard watcher on the activity's view, removed again with this fragment's view. */
    private View keyboardParentView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shoppinglist, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this removal the listener would stay on the activity's view and keep calling
        // onVisibilityChanged after this fragment's views are gone.
        keyboardParentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Arguments must have been set by the caller; a fragment created without them fails here.
        featureName = getArguments().getString("CALLER_FEATURENAME");
        scanGoFeatureName = getArguments().getString("CALLER_SCANGO_FEATURENAME");

        if (!TextUtils.isEmpty(scanGoFeatureName)){
            scanGoConfig = new ScanGoConfig(scanGoFeatureName);
        }

        AppConfig appConfig = new AppConfig();

        config = new ShoppingListConfig(featureName);

        rootView.findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());

        adapter = new ShoppingListListAdapter(this, featureName, false);

        listView = rootView.findViewById(R.id.shoppinglist);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setAdapter(adapter);

        // Tapping a row clears the search text and hides the keyboard.
        adapter.registerOnClickListener(item -> resetSearch());

        // Runs on every change the adapter reports, including the notifyDataSetChanged calls made
        // after a manual entry is added.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // An empty list has nothing to scroll to.
                if (adapter.getCount() == 0) {
                    return;
                }

                // Without a caption item, scroll to the last item if it is not visible;
                // otherwise scroll so that the caption item comes into view
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();
                int captionPosition = adapter.getCaptionItemPosition();
                // Stays -1 without a caption and is only used in the caption branch below.
                int afterCaptionPosition = (captionPosition < 0) ? -1 : captionPosition + 1;
                boolean needScroll = (captionPosition < 0);

                if (needScroll) {
                    int scrollPosition = (adapter.getCount() - 1);
                    // Skips scrolling when the last row is already on screen, e.g. with 8 rows and
                    // last visible position 7.
                    if ((scrollPosition < 0) || (last >= (adapter.getCount() - 1))) {
                        return;
                    }

                    listView.smoothScrollToPositionFromTop(scrollPosition, 0);
                } else {
                    // Brings the caption and the row after it into view near the bottom of the
                    // screen. Example: caption at 10, rows 0..5 visible (6 rows), so
                    // afterCaptionPosition is 11 and scrollPosition is 11 - 6 + 2 = 7; rows from 7
                    // onward then show both 10 and 11.
                    // Results below zero are clamped to the top.
                    int scrollPosition = afterCaptionPosition - (last - first + 1) + 2;
                    if (scrollPosition < 0) {
                        scrollPosition = 0;
                    }

                    listView.smoothScrollToPositionFromTop(scrollPosition, 0);
                }
            }
        });

        barcodeScanner = rootView.findViewById(R.id.scanner);
        // Only the button's visibility depends on the config; the click listener below is attached
        // either way.
        if (config.getScanEnabled()) {
            barcodeScanner.setVisibility(View.VISIBLE);
        } else {
            barcodeScanner.setVisibility(View.GONE);
        }
        barcodeScanner.setOnClickListener(v -> {
            startScannerActivityForResult();
            resetSearch();
        });

        // Get notified when the soft keyboard is shown or hidden
        setKeyboardVisibilityListener(this);

        searchViewContainer = rootView.findViewById(R.id.searchbar_container);
        searchView = rootView.findViewById(R.id.searchbar);

        searchViewContainer.setBackgroundColor(appConfig.getSearchBarFrameColor());
        // The SearchView's inner text field has no public getter, so it is looked up by the
        // framework's resource name to be styled and given key handling.
        int searchViewEditText = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditText = searchView.findViewById(searchViewEditText);
        searchEditText.setHint(config.getInputBarHintText());
        searchEditText.setBackgroundColor(appConfig.getSearchBarBackColor());
        searchEditText.setTextColor(appConfig.getSearchBarFontColor());
        searchEditText.setHintTextColor(appConfig.getSearchBarHintColor());
        // A plain text keyboard with a Done action, so Done or Enter adds the entry instead of
        // searching.
        searchEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Returning false leaves the IME's default Done handling in place after the entry is
        // stored and the field cleared.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                createEntry();
                searchEditText.setText("");
                adapter.notifyDataSetChanged();
            }
            return false;
        });
        // Enter is reported for both key down and key up; because the first event clears the text,
        // createEntry's empty check stops the second from inserting again. Returning true consumes
        // the key.
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                createEntry();
                searchEditText.setText("");
                adapter.notifyDataSetChanged();
                // keyboard ausblenden
                hideSoftKeyboard();
                return true;
            } else {
                return false;
            }
        });

        // Swaps the magnifier for an edit icon, since the bar is used to type new items; the null
        // check covers a failed lookup.
        int id = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = searchView.findViewById(id);
        if (searchIcon != null) {
            searchIcon.setColorFilter(appConfig.getSearchBarIconColor());
            searchIcon.setImageResource(R.drawable.ic_mode_edit);
        }

        int searchCloseButtonId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = searchView.findViewById(searchCloseButtonId);
        if (closeButton != null) {
            closeButton.setColorFilter(appConfig.getSearchBarIconColor());
        }

        barcodeScanner.setColorFilter(appConfig.getSearchBarIconColor());

        // Called on every view creation of this fragment.
        AlertDialogHelper.showAdsModule(getActivity(), featureName);
    }

    /**
     * Sends the scanner's result intent together with the article guid stored at launch to any
     * listener registered under BasketTabActivity's key on the parent fragment manager.
     */
    private void notifyHostActivityStartScanner(Intent intent) {
        Bundle result = new Bundle();
        result.putString("SHOPPING_LIST_ARTICLEGUID", articleGuidForScanner);
        result.putParcelable("INTENT", intent);
        getParentFragmentManager().setFragmentResult(BasketTabActivity.NOTIFY_HOST_ACTIVITY_START_SCANNER, result);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list from storage each time the fragment resumes.
        adapter.refreshListView();

        trackViewGA();
    }

    private void trackViewGA(){
        // Inside the basket tabs the view is reported under the scan-go titles with the
        // shopping-list suffix; otherwise the list's own titles are used.
        if (isChildOfTabBasketActivity()){
            GA.trackView(scanGoConfig.getTitleAnalytics(),
                    scanGoConfig.getTitleAnalytics() + MLFGaIntStrings.ScanGo_ShoppingList_Suffix,
                    scanGoConfig.getTitle() + MLFGaIntStrings.ScanGo_ShoppingList_Suffix);
        } else {
            GA.trackView(config.getTitleAnalytics(),
                    config.getTitleAnalytics(),
                    config.getTitle());
        }
    }

    private void createEntry() {
        // An empty query adds nothing and tracks nothing.
        if (TextUtils.isEmpty(searchView.getQuery())) {
            return;
        }

        ShoppingListV2Model entry = new ShoppingListV2Model();
        // Manual entries have no article, so a random UUID serves as their guid; no EAN, quantity
        // or origin is set.
        entry.setArticleGuid(UUID.randomUUID().toString());
        entry.setItemName(String.valueOf(searchView.getQuery()));
        entry.setChecked(false);
        entry.setTimestamp(System.currentTimeMillis());
        // The insert is written at once; callers then notify the adapter so the list shows it.
        App.getInstance().getDaoSession().getShoppingListV2ModelDao().insert(entry);

        trackEventAddItemManual(entry.getItemName());
    }

    private void trackEventAddItemManual(String itemName) {
        GA.trackEvent(config.getTitleAnalytics(),
                MLFGaIntStrings.ShoppingList_Manual_Insert_Action,
                itemName);
    }

    private void trackViewAddItemManual() {
        // The screen name includes the module's UserContentAddText value in parentheses after the
        // title.
        GA.trackView(config.getTitleAnalytics(),
                config.getTitleAnalytics() + MLFGaIntStrings.ShoppingListScreenManualEditSuffix,
                config.getTitle() + " (" + PEConfigReader.getModuleByString(featureName).getString("UserContentAddText") + ")");
    }

    // Detects the soft keyboard by comparing the visible frame with the root view height
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // The first child of the activity's content frame is its layout root; getActivity must be
        // non-null here, so the fragment must be attached.
        final View parentView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        keyboardParentView = parentView;
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean isAlreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // Threshold of 100dp plus 48dp on API 21 and later; e.g. at density 3.0, 148dp becomes
            // 444px, so a 900px height difference counts as shown and 120px as hidden.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= 21 ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // The part of the root view not covered by the visible window frame, which grows
                // when the keyboard takes space.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isKeyboardShown = heightDiff >= estimatedKeyboardHeight;

                // Only changes are reported; isAlreadyOpen starts false, so layouts without a
                // keyboard never fire.
                if (isKeyboardShown == isAlreadyOpen) {
                    return;
                }

                isAlreadyOpen = isKeyboardShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isKeyboardShown);
            }
        });
    }

    private void getActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored for both request types.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SCANNER_REQUEST) {
                // Expects the scanner to return its article as a serializable "ARTICLE" extra.
                ShoppingListArticleDto article = (ShoppingListArticleDto) data.getExtras().getSerializable("ARTICLE");
                if (article != null) {
                    GA.trackEvent(config.getTitleAnalytics(),
                            MLFGaIntStrings.ShoppingList_Scanner_Insert_Action,
                            article.name);

                    // The event is tracked before the entry is stored.
                    createOrUpdateScannedEntry(article);
                }
            }
            else if (requestCode == SCANGO_SCANNER_REQUEST) {
                notifyHostActivityStartScanner(data);
            }
        }
    }

    private void createOrUpdateScannedEntry(ShoppingListArticleDto article) {

        // Matches only entries that came from the scanner, by origin and EAN.
        ShoppingListV2Model shoppingListModel = getShoppingListItemByEAN(article.ean);

        if (shoppingListModel != null) {
            String quantity = shoppingListModel.getQuantity();
            // A numeric quantity is increased by one, e.g. "2" becomes "3"; a quantity that is not
            // all digits leaves the entry unchanged.
            if (StringUtils.isDigitsOnly(quantity)) {
                int quantityInt = Integer.parseInt(quantity);
                quantityInt += 1;
                shoppingListModel.setQuantity("" + quantityInt);
                shoppingListModel.setTimestamp(System.currentTimeMillis());
                App.getInstance().getDaoSession().getShoppingListV2ModelDao().update(shoppingListModel);
            }
        } else {
            // A first scan stores quantity "1" with origin Barcode_Poster, which lets
            // getShoppingListItemByEAN find it on the next scan.
            ShoppingListV2Model entry = new ShoppingListV2Model();
            entry.setArticleGuid(UUID.randomUUID().toString());
            entry.setItemName(article.name);
            entry.setEanNumber(article.ean);
            entry.setQuantity("1");
            entry.setOrigin(Feature.Barcode_Poster.toString());
            entry.setChecked(false);
            entry.setTimestamp(System.currentTimeMillis());
            App.getInstance().getDaoSession().getShoppingListV2ModelDao().insert(entry);
        }
    }

    private ShoppingListV2Model getShoppingListItemByEAN(String ean) {
        try {
            // Returns the first match; get(0) on an empty result throws, and the catch turns that,
            // like any other query error, into null. With several matches only the first is
            // updated.
            return App.getInstance().getDaoSession().getShoppingListV2ModelDao().queryBuilder()
                    .where(ShoppingListV2ModelDao.Properties.Origin.eq(Feature.Barcode_Poster.toString()))
                    .where(ShoppingListV2ModelDao.Properties.EanNumber.eq(ean)).list().get(0);
        } catch (Exception e) {
            return null;
        }

    }

    private void startScannerActivityForResult() {
        // Passes this list's feature name so the scanner uses the same feature config.
        Intent intent = new Intent(getActivity(), ShoppingListScannerActivity.class);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        scannerLauncher.launch(intent);
    }

    public void startScanGoArticleScannerActivityForResult(String articleGuid){
        // Stored before launching so notifyHostActivityStartScanner can attach it to the result.
        articleGuidForScanner = articleGuid;
        Intent intent = new Intent(getActivity(), ArticleScannerActivity.class);
        // Uses the scan-go feature name, not the shopping list's.
        intent.putExtra("CALLER_FEATURENAME", scanGoFeatureName);
        scanGoScannerLauncher.launch(intent);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only the keyboard opening counts as a manual-add screen view; hiding it is not tracked.
        if (visible) {
            trackViewAddItemManual();
        }
    }

    /**
     * Hides the soft keyboard.
     */
    public void hideSoftKeyboard() {
        // Focus is cleared before the keyboard is hidden through the search bar's window token.
        searchViewContainer.clearFocus();
        InputMethodManager inputMgr = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    public void resetSearch() {
        // Passing true submits the now empty query as well; focus is cleared so the keyboard does
        // not come back.
        searchView.setQuery("", true);
        searchView.clearFocus();
        hideSoftKeyboard();
    }
}
