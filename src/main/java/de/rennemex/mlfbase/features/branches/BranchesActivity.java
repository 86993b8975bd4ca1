/*
 * Lists the Branches module through the generic ListActivity, giving it the feature type and
 * passing bus load events on to dataLoaded.
 */
package de.rennemex.mlfbase.features.branches;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.ListActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * The branches list. A row opens BranchesDetailActivity.
 */
public class BranchesActivity extends ListActivity
{
    public BranchesActivity()
    {
        // ListActivity receives the feature type; the rest is inherited.
        super(Feature.Branches);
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
