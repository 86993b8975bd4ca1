/*
 * Starts from the module named by the CALLER_FEATURENAME extra and tries to build the list at once
 * from the data OffersListAdapter finds. A NoDataException switches to loading when online and to
 * the no-data view when offline. callServiceShowProgress sets listen, shows a progress bar and
 * starts PEDataService for this module. The bus handler dataLoaded then builds the list on the UI
 * thread or shows NoDataFragment. The listen flag is the state the two share: the first matching
 * or null answer clears it, and every event after that is ignored.
 */
package de.rennemex.mlfbase.features.offers;

import android.content.Intent;
import android.os.Bundle;

import com.applidium.headerlistview.HeaderListView;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.offers.adapter.OffersListAdapter;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataFragment;

/**
 * Shows the current offers of a module in sections (OffersListAdapter in a HeaderListView). With
 * no cached offers it loads the module through PEDataService if online, and otherwise shows a
 * no-data fragment.
 */
public class OffersActivity extends BaseAppCompatActivity {

    protected String featureName;
    /**
     * Compared, together with featureName, against each event's model in dataLoaded.
     */
    protected Feature featureType = Feature.Offers;
    private HeaderListView listView;
    private ProgressBarHandler progressDialog;
    private Intent dataServiceIntent;
    /**
     * Set only by callServiceShowProgress and cleared by the first answer dataLoaded acts on;
     * while it is false, events do nothing.
     */
    private boolean listen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before everything below, because the tracking call, the title and the
        // adapter all look up the module by this name.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        trackViewGA();
        setContentView(R.layout.activity_offers);
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        setBackgroundColor();
        listView = findViewById(R.id.list);

        try {
            createListView();
            // Shown only when the list could be built from data already present, not after a later
            // load through the service.
            AlertDialogHelper.showAdsModule(this, featureName);
        } catch (NoDataException e) {
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                showNoData();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    private void trackViewGA() {
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.OffersScreenSuffix, config.getTitle());
    }

    /**
     * Throws NoDataException when no offer is cached or none is currently valid.
     */
    private void createListView() throws NoDataException {
        listView.setAdapter(new OffersListAdapter(this, featureName));
    }

    private void showNoData() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.wrapper, new NoDataFragment())
                .commit();
    }

    /**
     * Loads the module; dataLoaded acts on the answer only while listen is set.
     */
    public void callServiceShowProgress() {
        // Set before the service starts, so no answer can arrive while the flag is still false.
        listen = true;
        dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction(PEDataService.ACTION_GET_MODULE_DATA);
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }

    /**
     * Events come from the service's thread; the views are changed on the UI thread.
     */
    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // A null model ends the wait with the no-data view whatever module caused it,
                    // because it cannot be matched against this module.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        showNoData();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName)) {
                        listen = false;
                        progressDialog.hide();
                        try {
                            createListView();
                        } catch (NoDataException e) {
                            showNoData();
                        }
                    }
                }
            }
        });
    }
}
