/*
 * Makes the generic ListActivity show GroupedTable_Web modules and routes module-load events from
 * the bus into the inherited dataLoaded.
 */
package de.rennemex.mlfbase.features.groupedtable.web;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.ListActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * A list of web pages. A row opens its UrlField address in WebAppActivity.
 */
public class GroupedTableWebActivity extends ListActivity
{
    public GroupedTableWebActivity()
    {
        // The feature type that every instance gives to the base class.
        super(Feature.GroupedTable_Web);
    }

    /**
     * Otto looks for handlers on the registered class only, not on ListActivity.
     */
    @Subscribe
    public void onModuleDataLoaded(final ModuleDataLoadEvent event)
    {
        // The event goes on unchanged, and ListActivity's dataLoaded handles it.
        dataLoaded(event);
    }
}
