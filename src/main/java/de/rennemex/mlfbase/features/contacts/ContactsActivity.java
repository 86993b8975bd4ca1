/*
 * Shows one Contacts module as a searchable, indexable list. It reloads the list from
 * PEDataService when the cache has no data or the user pulls to refresh. onCreate tries
 * createListView from the cache; a NoDataException leads to callServiceShowProgress when the
 * device is online, or to NoDataFragment when it is offline. callServiceShowProgress sets listen
 * and restarts the service. The reply comes back on the bus as a ModuleDataLoadEvent, and
 * dataLoaded acts on it only while listen is set and only for this feature type and name.
 */
package de.rennemex.mlfbase.features.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.contacts.adapter.ContactsAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

/**
 * The contacts of one Contacts module, through ContactsAdapter, built like ListActivity. A row
 * opens ContactsDetailActivity; the redirect extras of a chat login (CALLER_FEATURENAME_AFTER_LOGIN,
 * CALLER_ARTICLENUMBER_AFTER_LOGIN) are handed on to it.
 */
public class ContactsActivity extends BaseAppCompatActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent as MODULETYPE and compared with each event's feature type.
     */
    private final Feature featureType = Feature.Contacts;
    private String featureName;
    /**
     * True from a request until its reply is handled; events outside that window are ignored.
     */
    private boolean listen = false;
    private ContactsAdapter adapter;
    private ContactsConfig config;
    private LinearLayout searchViewContainer;
    private SearchView searchView;
    private SwipeRefreshLayout swipeLayout;
    private ProgressBarHandler progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        config = new ContactsConfig(featureName);

        setContentView(R.layout.activity_ask_the_expert_list);
        setTitle(config.getTitle());

        searchViewContainer = findViewById(R.id.searchbar_container);
        searchView = findViewById(R.id.searchbar);

        setBackgroundColor();
        trackViewGA();

        // Hiding the container here also turns off search in createListView, which checks the
        // container's visibility.
        if (!config.isListSearchEnabled()) {
            searchViewContainer.setVisibility(View.GONE);
        }

        swipeLayout = findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        try {
            createListView();
            // The ads module is shown only after the list has been built from data.
            AlertDialogHelper.showAdsModule(this, featureName);
        } catch (NoDataException e) {
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress(true);
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    private void trackViewGA() {
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.OverviewSuffix, config.getTitle());
    }

    public void callServiceShowProgress(boolean showProgress) {
        // Set before the request, so that dataLoaded accepts its reply.
        listen = true;

        Intent dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());

        // A new handler is created for each request, and dataLoaded hides the latest one.
        progressDialog = new ProgressBarHandler(this);
        if (showProgress) {
            progressDialog.show();
        }

        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        // Events come from the service's worker thread.
        runOnUiThread(() -> {
            if (listen) {
                // A null model ends the wait and shows NoDataFragment in the wrapper.
                if (event.model == null) {
                    listen = false;
                    progressDialog.hide();
                    getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                    try {
                        createListView();
                        AlertDialogHelper.showAdsModule(ContactsActivity.this, featureName);
                    } catch (NoDataException ex) {
                        // the progress is hidden in finally
                    } finally {
                        progressDialog.hide();
                        listen = false;
                    }
                }
                // Stops the pull-to-refresh spinner for every event that arrives while listen is
                // set, including events for other modules.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void createListView() throws NoDataException {
        ACKListView listView = findViewById(R.id.list);
        // The login redirect extras are handed to every new adapter; each successful load replaces
        // the previous adapter.
        adapter = new ContactsAdapter(featureName, getIntent().getStringExtra("CALLER_FEATURENAME_AFTER_LOGIN"), getIntent().getStringExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN"));
        listView.setAdapter(adapter);

        // Example: with search turned off, onCreate hid the container, so there is no search
        // setup, no text filter and no reinit.
        if (searchViewContainer.getVisibility() == View.VISIBLE) {
            SearchViewUtils.initSearch(this, searchViewContainer, searchView);
            listView.setTextFilterEnabled(true);
            adapter.reinit();
        }

        LexiconTableSidebar sidebar = findViewById(R.id.sideBar);
        // The index sidebar is attached only when index and grouping are on; otherwise it is
        // hidden.
        if (config.isListIndexAndGroupingEnabled()) {
            sidebar.setListView(listView);
        } else {
            sidebar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // adapter stays null until the first successful load, so typing before then does nothing.
        if (adapter != null) {
            // Each query filters the full list, not the previous result.
            adapter.reinit();
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Waits 300 ms and then reloads without the progress view, since the swipe spinner is
        // already showing.
        new Handler().postDelayed(() -> callServiceShowProgress(false), 300);
    }
}
