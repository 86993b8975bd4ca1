/*
 * Shows a searchable list of lexicon entries for the feature named by the "CALLER_FEATURENAME"
 * extra. onCreate builds the list from data already available. If that throws NoDataException, it
 * either starts PEDataService to fetch the module while online, or shows a no-data fragment while
 * offline. A reload, from that fallback or from swipe-to-refresh, sets the listen flag and shows
 * progress. The bus handler dataLoaded then rebuilds the list for an event matching this feature's
 * type and name, or shows the no-data fragment for an event that has no model.
 */
package de.rennemex.mlfbase.features.lexicon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.lexicon.adapter.LexiconAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.LexiconConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

/**
 * shows a searchable list with lexicon items
 */
public class LexiconActivity extends BaseAppCompatActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    protected String featureName;
    /**
     * Sent to the service as MODULETYPE and compared with each loaded event, so only lexicon data
     * for this feature rebuilds the list.
     */
    protected Feature featureType = Feature.Lexicon;
    private LinearLayout searchViewContainer;
    private LexiconAdapter adapter;
    private SearchView searchView;
    private ProgressBarHandler progressDialog;
    private Intent dataServiceIntent;
    /**
     * True from the start of a load until a matching or model-less event arrives. Events that come
     * while it is false only stop the swipe indicator.
     */
    private boolean listen = false;
    private LexiconConfig config;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Static and bound to the main looper, so it is shared by every instance and its delayed
     * runnables run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        // Runs before the layout is set, because it needs only featureName.
        trackViewGA();
        setContentView(R.layout.activity_lexicon);
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        searchViewContainer = findViewById(R.id.searchbar_container);
        searchView = findViewById(R.id.searchbar);

        config = new LexiconConfig(featureName);

        // Searchbar ausblenden?
        if (!config.isListSearchEnabled()) {
            // Hiding the container here also turns off search setup, because createListView checks
            // this container's visibility.
            searchViewContainer.setVisibility(View.GONE);
        }

        swipeLayout = findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        try {
            // If this throws, the ads dialog is skipped and the list is built later from
            // dataLoaded.
            createListView();
            AlertDialogHelper.showAdsModule(this, featureName);
        } catch (NoDataException e) {
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                // Offline with no data, the wrapper is replaced by the no-data fragment and no
                // load is attempted.
                NoDataFragment fragment = new NoDataFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.wrapper, fragment)
                        .commit();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    /**
     * tracks the screen view using google analytics
     */
    private void trackViewGA() {
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.OverviewSuffix, config.getTitle() );
    }

    /**
     * Startet den Updatevorgang inkl. Progressdialog
     */
    public void callServiceShowProgress() {
        // Set before the service starts, so that a fast-arriving event is not ignored.
        listen = true;
        dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        // Asks the service to fetch the module even when data for it already exists.
        dataServiceIntent.putExtra("MODULE_ALWAYS_UPDATE", true);
        // A new progress handler is created on each call, and the field keeps only the latest one,
        // which is the one dataLoaded hides.
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        // Asks any running PEDataService to stop before starting it with this request.
        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }

    /**
     * Wird aufgerufen, wenn Moduldaten geladen wurden
     */
    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // The handler touches views, so its body goes to the UI thread. runOnUiThread runs it at
        // once when already on that thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // A null model counts as a failed load, whatever module the event was for.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        NoDataFragment fragment = new NoDataFragment();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.wrapper, fragment)
                                .commit();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                        // Events for another feature or type leave listen true and the progress
                        // shown until a matching one arrives.
                        try {
                            createListView();
                        } catch (NoDataException ex) {
                            // no data after all: the no-data fragment shows; progress is hidden in finally
                            getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                        } finally {
                            // Runs whether or not the rebuild succeeded, so progress never stays
                            // visible after a matching event.
                            progressDialog.hide();
                            listen = false;
                        }
                    }
                }

                // Runs for every event, related or not, so the pull-to-refresh spinner always
                // stops.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * create the listview with all the adapters and ui related things
     */
    private void createListView() throws NoDataException {
        ACKListView listview = findViewById(R.id.list);
        // Each call makes a fresh adapter, so a reload replaces the old list contents instead of
        // adding to them.
        adapter = new LexiconAdapter(featureName);
        listview.setAdapter(adapter);

        // Searchbar einblenden?
        if (searchViewContainer.getVisibility() == View.VISIBLE) {
            // Search is wired up only when the container was left visible in onCreate.
            SearchViewUtils.initSearch(this, searchViewContainer, searchView);
            listview.setTextFilterEnabled(true);
            adapter.reinit();
        }

        LexiconTableSidebar indexbar = findViewById(R.id.sideBar);
        // Index & Grouping einbinden
        if (config.isListIndexAndGroupingEnabled()) {
            // With index and grouping on, the sidebar is linked to this list view. Otherwise the
            // sidebar is hidden.
            indexbar.setListView(listview);
        } else {
            indexbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling. Filtering happens in
        // onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter stays null until createListView succeeds, so typing before the data exists
        // does nothing, yet still reports the event as handled.
        if(adapter!=null) {
            // Every text change, each keystroke included, is sent as a search event with the
            // current text.
            GA.trackEvent(new ConfigModuleWrapper(featureName).getTitleAnalytics(), MLFGaIntStrings.SearchTermAction, newText);
            // The adapter is reinitialised before each filter, so each filter runs on the same
            // full data instead of the previous result.
            adapter.reinit();
            adapter.getFilter().filter(newText);
        }

        return true;
    }

    /**
     * called when the swipe container is refreshed
     */
    @Override
    public void onRefresh() {
        // After a 300 ms delay, the same reload path as the no-data fallback runs, which also
        // shows the progress dialog over the swipe spinner.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                callServiceShowProgress();
            }
        }, 300);
    }
}
