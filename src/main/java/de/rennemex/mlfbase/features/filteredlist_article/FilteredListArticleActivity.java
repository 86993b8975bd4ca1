/*
 * Binds the generic ListActivity to the FilteredList_Article feature type and passes every
 * module-load event from the bus on to the inherited dataLoaded.
 */
package de.rennemex.mlfbase.features.filteredlist_article;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.ListActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * The list of a FilteredList_Article module. A row opens the item's UrlField address in WebAppActivity.
 */
public class FilteredListArticleActivity extends ListActivity
{
    public FilteredListArticleActivity()
    {
        // The fixed feature type given to the base class, so every instance lists this type.
        super(Feature.FilteredList_Article);
    }

    /**
     * Otto looks for handlers on the registered class only, not on ListActivity.
     */
    @Subscribe
    public void onModuleDataLoaded(final ModuleDataLoadEvent event)
    {
        // The event is passed on unchanged, and ListActivity decides what happens to it.
        dataLoaded(event);
    }
}
