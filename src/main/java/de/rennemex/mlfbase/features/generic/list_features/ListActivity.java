/*
 * Shows a configurable list for one feature module, whose name arrives in the launching intent and
 * whose config drives the title, the search box and the index sidebar. onCreate builds the list
 * from cached data through ListActivityAdapter. If that throws NoDataException, it asks
 * PEDataService for the module when online, or shows NoDataFragment when offline. That fallback
 * and a swipe refresh both go through callServiceShowProgress, which sets listen. dataLoaded then
 * rebuilds the list, but only for a ModuleDataLoadEvent matching this activity's feature type and
 * name. Each change of search text re-filters the adapter from its full data.
 */
package de.rennemex.mlfbase.features.generic.list_features;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.adapters.ListActivityAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class ListActivity extends BaseAppCompatActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Gate for dataLoaded: it is set only by callServiceShowProgress and cleared once a null model
     * or a matching model is handled, so events arriving while no request is pending are ignored.
     */
    private boolean listen = false;
    private ListActivityAdapter adapter;
    private LinearLayout searchViewContainer;
    private Intent dataServiceIntent;
    private ProgressBarHandler progressDialog;
    /**
     * Set by the constructor; its name() goes into the service request and must equal the loaded
     * model's feature type for dataLoaded to accept the event.
     */
    protected Feature featureType;
    protected String featureName;
    private SearchView searchView;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Looks the config up anew on each call, so it depends on featureName having been read from
     * the intent first.
     */
    private ConfigModule getModule()
    {
        return PEConfigReader.getModuleByString(featureName);
    }

    public ListActivity(Feature feature) 
    {
        this.featureType = feature;
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //get the feature name from the Intent
        Intent intent = getIntent();
        // Must come before every getModule call below, since the module lookup keys on this name.
        this.featureName = intent.getStringExtra("CALLER_FEATURENAME");

        setContentView(R.layout.activity_ask_the_expert_list);
        
        setTitle(getModule().getString("Title"));

        this.searchViewContainer = findViewById(R.id.searchbar_container);
        this.searchView = findViewById(R.id.searchbar);

        setBackgroundColor();

        trackViewGA();

        // Hiding the container before createListView matters, because createListView reads its
        // visibility to decide whether to wire up search.
        if (!getModule().getBoolOrDefault("ListSearchEnabled"))
        {
            this.searchViewContainer.setVisibility(View.GONE);
        }

        // SWIPE TO REFRESH
        this.swipeLayout = findViewById(R.id.swiperefresh);
        this.swipeLayout.setOnRefreshListener(this);
        // SWIPE TO REFRESH END

        try
        {
            // If building the adapter throws NoDataException, the ads call is skipped here; it
            // runs after a later successful load in dataLoaded.
            createListView();
            AlertDialogHelper.showAdsModule(this, this.featureName);
        }
        catch (final NoDataException ex)
        {
            // Online: fetch the module behind a progress bar. Offline: replace the wrapper with
            // the empty placeholder.
            if (NetworkStateUtil.isOnline(this))
            {
                callServiceShowProgress(true);
            }
            else
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Counts the view again when the activity returns from the stopped state, not only on
        // first creation.
        trackViewGA();
    }

    private void trackViewGA()
    {
        final ConfigModuleWrapper wrapper = new ConfigModuleWrapper(this.featureName);
        GA.trackView(wrapper.getTitleAnalytics(), wrapper.getTitleAnalytics() + MLFGaIntStrings.OverviewSuffix, wrapper.getTitle());
    }


    /**
     * showProgress is false for swipe refreshes, where the swipe spinner already signals loading.
     */
    public void callServiceShowProgress(boolean showProgress)
    {
        this.listen = true;
        
        // Create Intent and Dialog
        this.dataServiceIntent = new Intent(this, PEDataService.class);
        this.dataServiceIntent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        this.dataServiceIntent.putExtra("MODULENAME", this.featureName);
        this.dataServiceIntent.putExtra("MODULETYPE", this.featureType.name());
        
        // A new handler is made for each request, so dataLoaded hides the one shown for it; listen
        // is only ever set true in this method, so whenever dataLoaded sees listen, the dialog
        // exists.
        this.progressDialog = new ProgressBarHandler(this);
        if (showProgress)
        {
            this.progressDialog.show();
        }
        
        // Stopping first means a service still running from an earlier request is asked to stop
        // before this request starts it again.
        this.stopService(this.dataServiceIntent);
        this.startService(this.dataServiceIntent);
    }
    
    protected void dataLoaded(final ModuleDataLoadEvent event)
    {
        // Posts the handling to the UI thread, where the fragment transaction, the dialog and the
        // list views must be touched.
        this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (ListActivity.this.listen)
                {
                    if (event.model == null)
                    {
                        ListActivity.this.listen = false;
                        ListActivity.this.progressDialog.hide();
                        
                        getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    }
                    else
                    {
                        // Events for another feature leave listen set, so the activity keeps
                        // waiting for its own module; only the refresh arrow is stopped.
                        if (event.model.getFeatureType().equals(ListActivity.this.featureType.name()) && (event.model.getFeatureName().equals(ListActivity.this.featureName)))
                        {
                            // A NoDataException here shows the placeholder. The finally block
                            // hides progress and clears listen in both cases.
                            try
                            {
                                createListView();
                                AlertDialogHelper.showAdsModule(ListActivity.this, ListActivity.this.featureName);
                            }
                            catch (NoDataException e)
                            {
                                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                            }
                            finally
                            {
                                ListActivity.this.progressDialog.hide();
                                ListActivity.this.listen = false;
                            }
                        }
                    }
                    // Stop Refresh arrow
                    ListActivity.this.swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Builds a new adapter from cached data on each call, so a reload shows fresh rows; search is
     * wired only if the container stayed visible in onCreate, and the sidebar is hidden unless
     * index and grouping is enabled.
     */
    private void createListView() throws NoDataException
    {
        final ACKListView lv = findViewById(R.id.list);
        this.adapter = new ListActivityAdapter(this.featureType, this.featureName);
        lv.setAdapter(this.adapter);

        // set up the search if it is enabled
        if (this.searchViewContainer.getVisibility() == View.VISIBLE) 
        {
            SearchViewUtils.initSearch(this, this.searchViewContainer, this.searchView);
            lv.setTextFilterEnabled(true);
            this.adapter.reinit();
        }

        // LexiconTableSidebar bar
        final LexiconTableSidebar sidebar = findViewById(R.id.sideBar);
        if (getModule().getBoolOrDefault("ListIndexAndGroupingEnabled"))
        {
            sidebar.setListView(lv);
        }
        else
        {
            sidebar.setVisibility(View.GONE);
        }
    }

    //Save current states of the whole activity
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Keeps the module name for a recreated activity; onRestoreInstanceState puts it back
        // after onCreate has already read the intent extra.
        outState.putString("ActivityFeatureName", this.featureName);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);

        this.featureName = savedState.getString("ActivityFeatureName");
    }

    public boolean onQueryTextSubmit(String query) 
    {
        // Returning false leaves submit handling to the SearchView default, since filtering
        // already happens while typing.
        return false;
    }

    public boolean onQueryTextChange(String newText) 
    {
        if (this.adapter != null)
        {
            // The filter searches the adapter's current items, so resetting to the full data first
            // means a shorter query widens the result again; e.g. going from "ab" back to "a"
            // searches every row.
            this.adapter.reinit();

            this.adapter.getFilter().filter(newText);
        }

        return true;
    }

    /** SwipeRefreshLayout implementation: ON SWIPE REFRESH **/
    @Override
    public void onRefresh()
    {
        // Reloads after a 300 ms delay without the progress dialog; dataLoaded stops the refresh
        // arrow once an event arrives while listening.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ListActivity.this.callServiceShowProgress(false);
            }
        }, 300);
    }
}
