/*
 * Lists the AskTheExpertDashboard module's entries by giving that feature type to the generic
 * ListActivity and passing module data load events from the bus on to its dataLoaded handling.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.ListActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * The entries of an AskTheExpertDashboard module (kiosk mode). A row opens
 * AskTheExpertDashboardDetailActivity, which shows the questions as they come in.
 */
public class AskTheExpertDashboardListActivity extends ListActivity
{
    public AskTheExpertDashboardListActivity()
    {
        // ListActivity receives the feature type here; the rest of the list behaviour is
        // inherited.
        super(Feature.AskTheExpertDashboard);
    }

    /**
     * Otto looks for handlers on the registered class only, not on ListActivity.
     */
    @Subscribe
    public void onModuleDataLoaded(final ModuleDataLoadEvent event)
    {
        dataLoaded(event);
    }
}
