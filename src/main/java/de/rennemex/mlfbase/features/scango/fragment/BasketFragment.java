/*
 * Runs the Scan&Go basket screen: it reloads the stored basket, shows either an empty state or the
 * item list with totals, and lets the user add articles through a chain of screens for scanning,
 * choosing an article and choosing a quantity. Every screen result goes through getActivityResult,
 * which dispatches on the request code and finally calls initialize to redraw the whole screen
 * from DataManager. Shared fields carry state across these screens: items, the quantity-screen
 * referrer, the last article choice list and the linked shopping-list GUID. The parent activity
 * can also push a scan result through a fragment result listener, and that result is treated
 * exactly like a successful scan.
 */
package de.rennemex.mlfbase.features.scango.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.features.scango.ArticleScannerActivity;
import de.rennemex.mlfbase.features.scango.BasketHelpActivity;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;
import de.rennemex.mlfbase.features.scango.CheckoutActivity;
import de.rennemex.mlfbase.features.scango.SelectArticleActivity;
import de.rennemex.mlfbase.features.scango.SelectQuantityActivity;
import de.rennemex.mlfbase.features.scango.adapter.BasketAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.ScanGoScanResult;
import de.rennemex.mlfbase.utility.scango.ScanGoTextItemFormatter;
import de.rennemex.mlfbase.utility.scango.SelectQuantity;
import de.rennemex.mlfbase.utility.scango.Utils;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListHelper;
import de.rennemex.mlfbase.widgets.ACKListView;

import java.io.Serializable;
import java.util.List;

public class BasketFragment extends Fragment {

    /**
     * These codes never reach the system; they only tag which launcher's callback is routed into
     * getActivityResult.
     */
    public static final int RC_SCANGO_SELECT_ARTICLE = 27;
    public static final int RC_SCANGO_SCAN_ARTICLE = 28;
    public static final int RC_SCANGO_SELECT_QUANTITY = 29;
    protected String featureName;
    protected ScrollView scrollView;
    protected Button addItem;
    protected TextView basketEmptyText;
    protected BasketAdapter adapter;
    /**
     * GUID of the shopping-list entry that started the current scan, set by the parent
     * notification; an empty string means no link, and resetShoppingListArticle clears it.
     */
    private String shoppingListArticleGuid;
    private LoadImageUtil loadImageUtil;
    private ImageView basketEmptyImage;
    private TextView fullBasket;
    private ACKListView listView;
    private DataManager dataManager;
    /**
     * Snapshot reloaded by initialize; it drives menu visibility, the totals and the mapping from
     * list click position to item.
     */
    private List<BasketItem> items;
    private LinearLayout listItemsWrapper;
    private TextView depositPrice;
    private TextView depositText;
    private TextView totalText;
    private TextView totalPrice;
    private LinearLayout totalContainer;
    private ScanGoConfig config;
    private AppConfig appConfig;
    private ScanGoTextItemFormatter formatter;
    /**
     * Records which screen opened the pending quantity selection, so that cancelling the quantity
     * screen can return there.
     */
    private SelectQuantity selectQuantityReferrer = SelectQuantity.Default;
    /**
     * Last list sent to the article chooser, kept so that cancelling the quantity screen can
     * reopen the chooser with the same candidates.
     */
    private List<BasketItem> selectArticleItems = null;
    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the fragment reaches the created state.
     */
    ActivityResultLauncher<Intent> selectArticleLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> getActivityResult(RC_SCANGO_SELECT_ARTICLE, result.getResultCode(), result.getData()));
    ActivityResultLauncher<Intent> scanArticleLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> getActivityResult(RC_SCANGO_SCAN_ARTICLE, result.getResultCode(), result.getData()));
    ActivityResultLauncher<Intent> selectQuantityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> getActivityResult(RC_SCANGO_SELECT_QUANTITY, result.getResultCode(), result.getData()));

    public BasketFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_scango_basket, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this flag onCreateOptionsMenu and onPrepareOptionsMenu would not be called for
        // this fragment.
        setHasOptionsMenu(true);

        registerNotificationListener();
        // The feature name is resolved first because the config, data manager and formatter below
        // are all keyed by it.
        featureName = PEConfigReader.getFirstFeatureName(Feature.ScanGo);
        config = new ScanGoConfig(featureName);
        appConfig = new AppConfig();
        dataManager = new DataManager(featureName);
        formatter = new ScanGoTextItemFormatter(featureName);
        loadImageUtil = new LoadImageUtil();
        listView = view.findViewById(R.id.listView);
        basketEmptyText = view.findViewById(R.id.basket_empty_text);
        scrollView = view.findViewById(R.id.scrollView);
        listItemsWrapper = view.findViewById(R.id.list_items_wrapper);
        totalContainer = view.findViewById(R.id.total_container);
        totalContainer.setVisibility(View.VISIBLE);
        totalPrice = view.findViewById(R.id.total_sum);
        totalText = view.findViewById(R.id.total_text);
        depositPrice = view.findViewById(R.id.deposit_sum);
        depositText = view.findViewById(R.id.deposit_sum_text);
        addItem = view.findViewById(R.id.add_item);
        fullBasket = view.findViewById(R.id.full_busket_message);
        basketEmptyImage = view.findViewById(R.id.basket_empty_image);
        view.findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());

        initialize();
    }

    /**
     * Rebuilds the whole screen from the stored basket; it runs on view creation, after each
     * basket change and from the adapter callback. It also clears any pending shopping-list link
     * at its start.
     */
    private void initialize() {
        resetShoppingListArticle();
        // An expired basket is cleared before reading, so stale items are never loaded into items.
        if (dataManager.isBasketExpired()) DataManager.resetBasket();
        items = Utils.mapToBasketItems(DataManager.getAllBasketItems());
        listView.setBackgroundColor(appConfig.getBackgroundColor());

        boolean basketEmpty = dataManager.isBasketEmpty();

        // Empty basket: only the hint text and the add button stay visible. A non-empty basket
        // shows the list, and a full basket replaces the add button with the limit message.
        if (basketEmpty) {
            basketEmptyText.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            listItemsWrapper.setVisibility(View.GONE);
            fullBasket.setVisibility(View.GONE);
            addItem.setVisibility(View.VISIBLE);
        } else {
            basketEmptyText.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            listItemsWrapper.setVisibility(View.VISIBLE);

            if (dataManager.isBasketFull()) {
                fullBasket.setVisibility(View.VISIBLE);
                addItem.setVisibility(View.GONE);
            } else {
                fullBasket.setVisibility(View.GONE);
                addItem.setVisibility(View.VISIBLE);
            }
        }

        // Hidden by default; only the empty-basket branch below loads an image into it.
        basketEmptyImage.setVisibility(View.GONE);

        if (basketEmpty) {
            String validImageId = config.getBasketEmptyImageId();
            if (!TextUtils.isEmpty(validImageId)) {
                // The display width is passed for both dimensions, so the requested image is
                // square and as wide as the screen.
                String url = PEModulesUrlHelper.getImageUrlForPEImageService(
                        config.getImageService(), validImageId,
                        App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);
                loadImageUtil.loadImage(url, basketEmptyImage, true);
            } else {
                basketEmptyImage.setVisibility(View.GONE);
            }
        }

        basketEmptyText.setOnClickListener(view -> startArticleScannerActivityForResult());

        // A full basket gets the styled limit message and no click handler on the add button;
        // otherwise the add button opens the scanner.
        if (dataManager.isBasketFull()) {
            fullBasket.setText(config.getBasketMaxItemsText());
            fullBasket.setTextColor(config.getBasketAddFontColor());
            fullBasket.setBackgroundColor(config.getBasketAddBackColor());
        } else {
            addItem.setText("+");
            addItem.setOnClickListener(view -> startArticleScannerActivityForResult());
            addItem.setTextColor(config.getBasketAddFontColor());
            addItem.setBackgroundColor(config.getBasketAddBackColor());
        }

        String emptyText = config.getBasketEmptyText();
        if (emptyText == null) emptyText = "";
        // The configured text may hold a literal backslash followed by n; the regex turns each
        // such pair into a real newline, so "Basket\nempty" from config shows on two lines.
        emptyText = emptyText.replaceAll("\\\\n", "\n");
        basketEmptyText.setText(emptyText);

        basketEmptyText.setTextColor(appConfig.getFontColor());

        // Runs after items is reloaded, so the totals match the list shown.
        calculateDepositAndTotalPrice();

        // The adapter is built only when there are items to show.
        if (!basketEmpty) {
            displayList();
        }

        // Refresh the menu so help/checkout visibility matches the basket state
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.scango_basket, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem helpItem = menu.findItem(R.id.action_help);
        final MenuItem checkoutItem = menu.findItem(R.id.action_checkout);

        // An empty basket shows only help and a non-empty one shows only checkout; only the
        // visible item gets the color tint.
        if (CollectionUtils.isEmpty(items)) {
            helpItem.setVisible(true);
            checkoutItem.setVisible(false);
            DrawableUtil.setMenuItemColorModeSrcIn(helpItem);
        } else {
            helpItem.setVisible(false);
            checkoutItem.setVisible(true);
            DrawableUtil.setMenuItemColorModeSrcIn(checkoutItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items are handled together, and the destination follows items rather than which
        // item was tapped, so the screen opened always matches the one the menu shows.
        if (item.getItemId() == R.id.action_checkout || item.getItemId() == R.id.action_help) {
            Intent intent;
            if (CollectionUtils.isEmpty(items)) {
                intent = new Intent(getActivity().getApplicationContext(), BasketHelpActivity.class);
            } else {
                intent = new Intent(getActivity().getApplicationContext(), CheckoutActivity.class);
            }
            intent.putExtra("CALLER_FEATURENAME", featureName);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void displayList() {
        try {
            // The adapter gets a callback that calls initialize, so changes made from a row redraw
            // the totals, the visibility and the menu.
            adapter = new BasketAdapter(getActivity(), featureName, view -> initialize());
            listView.setAdapter(adapter);
            // The click position is used as an index into items, so the adapter rows and items
            // must keep the same order.
            listView.setOnItemClickListener((adapterView, view, position, l) ->
                    startSelectQuantityActivityForResult(items.get(position), SelectQuantity.Basket));
            // Scrolls to the last row; with 5 rows this selects position 4.
            listView.setSelection(adapter.getCount() - 1);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The basket view is tracked on every resume, as well as after some basket changes.
        trackViewShowBasket();
    }

    private void startSelectArticleActivityForResult(List<BasketItem> items) {
        Intent intent = new Intent(getActivity(), SelectArticleActivity.class);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        // Each candidate is reset to quantity 1 in place before the chooser opens; the same
        // mutated list is kept for reopening.
        for (BasketItem item : items) {
            item.setQuantity(1);
        }
        selectArticleItems = items;
        // The cast requires the runtime list to be Serializable, or putExtra fails.
        intent.putExtra("SCANGO_ARTICLES", (Serializable) items);
        selectArticleLauncher.launch(intent);
    }

    private void startArticleScannerActivityForResult() {
        Intent intent = new Intent(getActivity(), ArticleScannerActivity.class);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        scanArticleLauncher.launch(intent);
    }

    public void startSelectQuantityActivityForResult(BasketItem item, SelectQuantity referrer) {
        // The referrer is stored before launching so the cancel branch of getActivityResult knows
        // where to go back.
        selectQuantityReferrer = referrer;
        Intent intent = new Intent(getActivity(), SelectQuantityActivity.class);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        intent.putExtra("SCANGO_ITEM", item);
        intent.putExtra("SCANGO_SELECT_QUANTITY_REFERRER", referrer);
        selectQuantityLauncher.launch(intent);
    }

    /**
     * Single entry point for all three launchers and for the parent notification.
     */
    protected void getActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SCANGO_SELECT_ARTICLE) {
            if (resultCode == Activity.RESULT_OK) {
                BasketItem basketItem = (BasketItem) data.getSerializableExtra("SCANGO_SELECTED_ARTICLE");
                handleArticle(basketItem, SelectQuantity.SelectArticle);
            } else {
                startArticleScannerActivityForResult();
            }
        } else if (requestCode == RC_SCANGO_SCAN_ARTICLE) {
            if (resultCode == Activity.RESULT_OK) {
                List<BasketItem> scannedArticles = (List<BasketItem>) data.getSerializableExtra("SCANGO_SCANNED_ARTICLES");
                handleArticleList(scannedArticles, SelectQuantity.Scanner);
            } else {
                // A cancelled scan drops the shopping-list link so that a later add does not check
                // off that entry.
                resetShoppingListArticle();
            }
        } else if (requestCode == RC_SCANGO_SELECT_QUANTITY) {
            if (resultCode == Activity.RESULT_OK) {
                BasketItem basketItem = (BasketItem) data.getSerializableExtra("SCANGO_SELECTED_ARTICLE");
                // A missing extra gives 0; the item is still written with that quantity, but the
                // shopping list is marked only when the quantity is above zero.
                int quantity = data.getIntExtra("SCANGO_SELECTED_QUANTITY", 0);
                basketItem.setQuantity(quantity);
                DataManager.addToBasketOrUpdateQuantity(basketItem);
                if (basketItem.getQuantity() > 0) {
                    updateShoppingListItem();
                }
                trackViewShowBasket();
                initialize();
            } else {
                // Cancel goes back to the referring screen; a chooser referrer with no stored list
                // does nothing.
                if (selectQuantityReferrer == SelectQuantity.Scanner) {
                    startArticleScannerActivityForResult();
                } else if (selectQuantityReferrer == SelectQuantity.SelectArticle) {
                    if (selectArticleItems != null) {
                        startSelectArticleActivityForResult(selectArticleItems);
                    }
                } else if (selectQuantityReferrer == SelectQuantity.Basket) {
                    initialize();
                }
            }
        }
    }

    private void handleArticleList(List<BasketItem> scanResult, SelectQuantity referrer) {
        if (!CollectionUtils.isEmpty(scanResult)) {
            // A single match skips the chooser; an empty or null result is ignored.
            if (scanResult.size() == 1) {
                BasketItem basketItem = scanResult.get(0);
                handleArticle(basketItem, referrer);
            } else {
                startSelectArticleActivityForResult(scanResult);
            }
        }
    }

    private void handleArticle(BasketItem basketItem, SelectQuantity referrer) {
        ScanGoScanResult scanResult = new ScanGoScanResult(basketItem.getScannedCode(), featureName);
        // In-store and deposit-slip codes are always added with quantity 1, with no maximum check
        // and no quantity screen.
        if (scanResult.isInstoreGtin() || scanResult.isDepositSlipGtin()) {
            basketItem.setQuantity(1);
            DataManager.addToBasketOrUpdateQuantity(basketItem);
            updateShoppingListItem();
            trackEventArticleAdded(basketItem);
            initialize();
        } else {
            // Quantity already in the basket for the same article number and discount; that pair
            // identifies the basket line.
            int basketItemModelQty = DataManager.getBasketItemModelQuantity(basketItem.getArticleNumber(), basketItem.getDiscountPercent());
            // At or above the unit limit nothing is added; the quantity screen opens prefilled.
            // With a limit of 10 and 10 in the basket, it opens showing 10.
            if (basketItemModelQty >= config.getBasketMaxUnits()) {
                basketItem.setQuantity(basketItemModelQty);
                startSelectQuantityActivityForResult(basketItem, referrer);
            } else if (config.getBasketAddWithQuantity1()) {
                basketItem.setQuantity(basketItemModelQty + 1);
                DataManager.addToBasketOrUpdateQuantity(basketItem);
                updateShoppingListItem();
                trackEventArticleAdded(basketItem);
                trackViewShowBasket();
                initialize();
            } else {
                // Otherwise the quantity screen opens with at least 1: 0 in the basket opens at 1,
                // and 4 opens at 4.
                int newQty = Math.max(1, basketItemModelQty);
                basketItem.setQuantity(newQty);
                startSelectQuantityActivityForResult(basketItem, referrer);
            }

            // Runs after every branch of this else, including those that already rebuilt the list
            // through initialize.
            displayList();
        }
    }

    private void calculateDepositAndTotalPrice() {
        // Every total field is cleared and hidden first, so an empty basket shows nothing left
        // over from earlier.
        depositText.setText("");
        depositPrice.setText("");

        depositText.setVisibility(View.GONE);
        depositPrice.setVisibility(View.GONE);
        totalText.setText("");
        totalPrice.setText("");
        totalText.setVisibility(View.GONE);
        totalPrice.setVisibility(View.GONE);

        totalText.setTextColor(config.getBasketSumTextFontColor());
        totalPrice.setTextColor(config.getBasketSumFontColor());

        if (!CollectionUtils.isEmpty(items)) {
            DataManager.Summary summary = DataManager.calculateTotalSum(items);

            depositPrice.setText(formatter.formatPriceTemplate(summary.depositSum, ""));
            depositText.setText(config.getBasketDepositText());

            // The deposit row appears only when the formatted deposit text is non-empty, which
            // depends on the formatter's output for depositSum.
            if (!TextUtils.isEmpty(depositPrice.getText())) {
                depositPrice.setVisibility(View.VISIBLE);
                depositText.setVisibility(View.VISIBLE);
            }

            totalText.setText(config.getBasketSumText());
            totalPrice.setText(formatter.formatPriceTemplate(summary.totalSum));
            totalText.setVisibility(View.VISIBLE);
            totalPrice.setVisibility(View.VISIBLE);
        }
    }

    private void trackViewShowBasket() {
        // The full-basket or normal suffix is chosen by the basket state, and the same suffix is
        // appended to both the analytics title and the display title.
        if (dataManager.isBasketFull()) {
            GA.trackView(config.getTitleAnalytics(),
                    config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_Basket_Full_Basket_Suffix,
                    config.getTitle() + MLFGaIntStrings.ScanGo_Basket_Full_Basket_Suffix);
        } else {
            GA.trackView(config.getTitleAnalytics(),
                    config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_Basket_Basket_Suffix,
                    config.getTitle() + MLFGaIntStrings.ScanGo_Basket_Basket_Suffix);
        }
    }

    private void registerNotificationListener() {
        // Passing this as owner ties the listener to the fragment's lifecycle, so results arrive
        // only while the fragment is active.
        getParentFragmentManager().setFragmentResultListener(BasketTabActivity.NOTIFY_CHILD_BASKET_FRAGMENT_START_SCANNER, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // Stored before dispatching, so that updateShoppingListItem can check off this
                // entry once the article is added.
                BasketFragment.this.shoppingListArticleGuid = result.getString("SHOPPING_LIST_ARTICLEGUID");
                Intent data = result.getParcelable("INTENT");
                // The forwarded intent follows the same path as a successful scanner result, so it
                // needs the SCANGO_SCANNED_ARTICLES extra.
                BasketFragment.this.getActivityResult(BasketFragment.RC_SCANGO_SCAN_ARTICLE, Activity.RESULT_OK, data);
            }
        });
    }

    private void updateShoppingListItem() {
        // Acts only when the current scan came from a shopping-list entry.
        if (!TextUtils.isEmpty(shoppingListArticleGuid)) {
            ShoppingListV2Model item = ShoppingListHelper.getShoppingListItemByArticleGuid(shoppingListArticleGuid);
            if (item != null) {
                final String shoppingListFeatureName = config.getShoppingListFeatureName();
                if (!TextUtils.isEmpty(shoppingListFeatureName)) {
                    ShoppingListHelper helper = new ShoppingListHelper(shoppingListFeatureName);
                    // At the checked-item cap the oldest checked item is deleted before this one
                    // is checked, so the number of checked items does not grow past the cap.
                    if (helper.isCheckedMaxCountAchieved()) {
                        helper.deleteOldestCheckedItem();
                    }
                    item.setChecked(true);
                    item.setTimestamp(System.currentTimeMillis());
                    // Writes the updated row back through the DAO session held by App.
                    App.getInstance().getDaoSession().getShoppingListV2ModelDao().update(item);
                }
            }
            // Cleared even when the entry or the shopping-list feature is missing, so the link is
            // consumed by the first add.
            resetShoppingListArticle();
        }
    }

    private void resetShoppingListArticle() {
        // An empty string and null both count as no link for TextUtils.isEmpty in
        // updateShoppingListItem.
        this.shoppingListArticleGuid = "";
    }

    private void trackEventArticleAdded(BasketItem item) {
        // The event is labelled with the article number under the feature's analytics title.
        GA.trackEvent(config.getTitleAnalytics(),
                MLFGaIntStrings.ScanGo_SelectQuantity_Added_Action,
                item.getArticleNumber());
    }
}
