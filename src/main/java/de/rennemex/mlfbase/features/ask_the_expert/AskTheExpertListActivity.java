/*
 * Lists the AskTheExpert module's entries by giving that feature type to the generic ListActivity
 * and passing bus load events on to its dataLoaded handling.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.generic.list_features.ListActivity;
import de.rennemex.mlfbase.types.Feature;

/**
 * The entries of an AskTheExpert module. A row opens AskTheExpertDetailActivity, where a question
 * can be sent.
 */
public class AskTheExpertListActivity extends ListActivity
{
    public AskTheExpertListActivity()
    {
        // The feature type is the only setting this class gives ListActivity.
        super(Feature.AskTheExpert);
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
