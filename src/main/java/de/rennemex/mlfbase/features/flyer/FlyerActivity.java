/*
 * Ties the generic ListActivity to the Flyer feature type and forwards module-load events from the
 * bus to the inherited dataLoaded.
 */
package de.rennemex.mlfbase.features.flyer;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.ListActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * The flyers of a module as a list. A row opens the item's UrlField address in WebAppActivity,
 * which hands a PDF to a viewer app.
 */
public class FlyerActivity extends ListActivity
{
    public FlyerActivity()
    {
        // The feature type that the inherited list works on, the same for every instance.
        super(Feature.Flyer);
    }

    /**
     * Otto looks for handlers on the registered class only, not on ListActivity.
     */
    @Subscribe
    public void onModuleDataLoaded(final ModuleDataLoadEvent event)
    {
        // The event is passed on as it is, and ListActivity handles it.
        dataLoaded(event);
    }
}
