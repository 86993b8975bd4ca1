/*
 * Fixes the generic ListActivity to the GroupedTable_App feature type and relays each module-load
 * event from the bus to the inherited dataLoaded.
 */
package de.rennemex.mlfbase.features.groupedtable.app;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.ListActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * The list of a GroupedTable_App module. A row opens the item's UrlField address in WebAppActivity.
 */
public class GroupedTableAppActivity extends ListActivity
{
    public GroupedTableAppActivity()
    {
        // The feature type that every instance hands to the base class.
        super(Feature.GroupedTable_App);
    }

    /**
     * Otto looks for handlers on the registered class only, not on ListActivity.
     */
    @Subscribe
    public void onModuleDataLoaded(final ModuleDataLoadEvent event)
    {
        // Handling, including deciding whether the event concerns this list, is left to
        // ListActivity.
        dataLoaded(event);
    }
}
