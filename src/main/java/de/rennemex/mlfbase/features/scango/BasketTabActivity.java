/*
 * Hosts the scan-and-go basket screen for the feature named by the "CALLER_FEATURENAME" extra,
 * either as a single BasketFragment or, when the config enables a shopping list with a non-empty
 * feature name, as two tabs with the shopping list at index 0 and the basket at index 1. In the
 * tab layout, selecting a tab switches the ViewPager2 page and recolors both tab icons, and
 * swiping is switched off so tabs are the only way to change pages. A fragment result posted under
 * NOTIFY_HOST_ACTIVITY_START_SCANNER is relayed, with its article guid and intent, under
 * NOTIFY_CHILD_BASKET_FRAGMENT_START_SCANNER, and the basket tab is then brought to the front.
 * Back navigates up to the parent activity instead of popping the stack.
 */
package de.rennemex.mlfbase.features.scango;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.base.features.adapter.FragmentTabAdapter;
import de.rennemex.mlfbase.features.scango.adapter.BasketAdapter;
import de.rennemex.mlfbase.features.scango.fragment.BasketFragment;
import de.rennemex.mlfbase.features.shopping_list.adapter.ShoppingListListAdapter;
import de.rennemex.mlfbase.features.shopping_list.fragment.ShoppingListFragment;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;

public class BasketTabActivity extends BaseAppCompatActivity {

    /**
     * Request key this activity listens on through the support fragment manager; senders must use
     * this exact string.
     */
    public static String NOTIFY_HOST_ACTIVITY_START_SCANNER = "NOTIFY_HOST_ACTIVITY_START_SCANNER";
    /**
     * Request key under which the relayed scanner request is posted again, for a listener of the
     * basket side to pick up.
     */
    public static String NOTIFY_CHILD_BASKET_FRAGMENT_START_SCANNER = "NOTIFY_CHILD_BASKET_FRAGMENT_START_SCANNER";

    protected String featureName;

    protected BasketAdapter adapter;

    protected String shoppingListFeatureName;
    protected ShoppingListListAdapter shoppingListAdapter;

    private ScanGoConfig scanGoConfig;

    /**
     * Fixed once in onCreate; when false, tabLayout, viewPager and tabAdapter are never assigned,
     * so the tab methods below may only run in the two-tab layout.
     */
    private boolean hasTwoTabs;

    private FragmentTabAdapter tabAdapter;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        String title = PEConfigReader.getModuleByString(featureName).getString("Title");
        setTitle(title);

        scanGoConfig = new ScanGoConfig(featureName);
        shoppingListFeatureName = scanGoConfig.getShoppingListFeatureName();
        // Both conditions are needed: with the shopping list enabled but an empty feature name,
        // for example "", hasTwoTabs is false and the single-fragment layout is used.
        hasTwoTabs = scanGoConfig.getShoppingListEnabled() && !TextUtils.isEmpty(shoppingListFeatureName);

        // The tab views must be looked up before showTwoTabsWithFragments, which dereferences them
        // right away.
        if (hasTwoTabs) {
            setContentView(R.layout.activity_branches_tabs);
            tabLayout = findViewById(R.id.tab_layout);
            viewPager = findViewById(R.id.view_pager);
            showTwoTabsWithFragments();
        } else {
            setContentView(R.layout.activity_with_fragment);
            showScanGoFragment();
        }
    }

    /**
     * Puts a BasketFragment with the feature name into the placeholder; commitAllowingStateLoss
     * lets the commit go through even if the state has already been saved.
     */
    private void showScanGoFragment() {
        Fragment fragment = new BasketFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CALLER_FEATURENAME", featureName);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, fragment)
                .commitAllowingStateLoss();

    }

    /**
     * These indexes must match the order in which fragments are added to tabAdapter and tabs to
     * tabLayout: shopping list first, basket second.
     */
    private final int TAB_SHOPPING_LIST = 0;
    private final int TAB_BASKET = 1;

    public void showTwoTabsWithFragments() {

        tabAdapter = new FragmentTabAdapter(this);

        Fragment fragmentShoppingList = new ShoppingListFragment();
        Bundle bundleShoppingList = new Bundle();
        bundleShoppingList.putString("CALLER_FEATURENAME", shoppingListFeatureName);
        // The shopping-list fragment gets its own feature name plus the scan-go feature name,
        // while the basket fragment below gets only the scan-go one.
        bundleShoppingList.putString("CALLER_SCANGO_FEATURENAME", featureName);
        fragmentShoppingList.setArguments(bundleShoppingList);
        tabAdapter.addFragment(fragmentShoppingList);

        Fragment fragmentBasket = new BasketFragment();
        Bundle bundleBasket = new Bundle();
        bundleBasket.putString("CALLER_FEATURENAME", featureName);
        fragmentBasket.setArguments(bundleBasket);
        tabAdapter.addFragment(fragmentBasket);

        // With swiping off, the page changes only through the tab listener or showBasket.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(tabAdapter);

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        // Icons are set only after both tabs exist, since getTabAt(TAB_BASKET) returns null while
        // there is just one tab.
        setStaticTabStyles();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setDynamicTabStyles(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The first added tab is already selected before the listener exists, so selecting the
        // basket tab here is what triggers the first page switch and the first icon coloring.
        tabLayout.getTabAt(TAB_BASKET).select();
        // Registered only in the two-tab layout; in the single layout nothing here listens on that
        // key.
        registerNotificationListener();
    }

    private void registerNotificationListener() {
        // Tied to this activity's lifecycle, so a result is delivered only while the activity is
        // at least started, and the fragment manager holds it until then.
        getSupportFragmentManager().setFragmentResultListener(NOTIFY_HOST_ACTIVITY_START_SCANNER, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {
                // Either value may be null if the sender left it out; both are passed on
                // unchanged.
                String shoppingListArticleGuid = bundle.getString("SHOPPING_LIST_ARTICLEGUID");
                Intent intent = bundle.getParcelable("INTENT");

                // The request is relayed first and then the basket tab is shown.
                notifyBasketFragmentStartScanner(shoppingListArticleGuid, intent);
                showBasket();
            }
        });
    }

    /**
     * Sets the page directly as well, because selecting a tab that is already selected only
     * reaches the empty onTabReselected.
     */
    private void showBasket() {
        tabLayout.getTabAt(TAB_BASKET).select();
        tabLayout.setScrollPosition(TAB_BASKET, 0f, true);
        viewPager.setCurrentItem(TAB_BASKET);
    }

    /**
     * Repacks the values under the same keys they arrived with, so the receiver reads them as the
     * sender wrote them.
     */
    private void notifyBasketFragmentStartScanner(String shoppingListArticleGuid, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("SHOPPING_LIST_ARTICLEGUID", shoppingListArticleGuid);
        bundle.putParcelable("INTENT", intent);
        getSupportFragmentManager().setFragmentResult(NOTIFY_CHILD_BASKET_FRAGMENT_START_SCANNER, bundle);
    }

    /**
     * Indicator and bar colors stay fixed; the icons are set once here and tinted later by
     * setDynamicTabStyles.
     */
    private void setStaticTabStyles() {
        tabLayout.setSelectedTabIndicatorColor(scanGoConfig.getShoppingListTabActiveFontColor());
        tabLayout.setBackgroundColor(scanGoConfig.getShoppingListTabActiveBackColor());
        Drawable shoppingCart = DrawableUtil.getDrawable(R.drawable.outline_format_list_bulleted_black_24);
        Drawable basket = DrawableUtil.getDrawable(R.drawable.baseline_shopping_cart_black_24);
        tabLayout.getTabAt(TAB_SHOPPING_LIST).setIcon(shoppingCart);
        tabLayout.getTabAt(TAB_BASKET).setIcon(basket);
    }

    /**
     * Tints the selected tab's icon with the active color and the other with the inactive one; any
     * position other than TAB_SHOPPING_LIST is treated as the basket.
     */
    private void setDynamicTabStyles(int selectedPosition) {
        Drawable tabShoppingCart = tabLayout.getTabAt(TAB_SHOPPING_LIST).getIcon();
        Drawable tabBasket = tabLayout.getTabAt(TAB_BASKET).getIcon();
        if (selectedPosition == TAB_SHOPPING_LIST) {
            DrawableUtil.applyColorFilter(tabShoppingCart, scanGoConfig.getShoppingListTabActiveFontColor());
            DrawableUtil.applyColorFilter(tabBasket, scanGoConfig.getShoppingListTabInactiveFontColor());
        } else {
            DrawableUtil.applyColorFilter(tabBasket, scanGoConfig.getShoppingListTabActiveFontColor());
            DrawableUtil.applyColorFilter(tabShoppingCart, scanGoConfig.getShoppingListTabInactiveFontColor());
        }
    }

    @Override
    public void onBackPressed() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        NavUtils.navigateUpTo(this, upIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //This is a workaround for bug #19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
