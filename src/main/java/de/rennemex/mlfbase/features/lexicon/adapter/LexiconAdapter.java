/*
 * Fixes the generic ListActivityAdapter to the Lexicon feature type; all list building is
 * inherited.
 */
package de.rennemex.mlfbase.features.lexicon.adapter;

import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.generic.list_features.adapters.ListActivityAdapter;
import de.rennemex.mlfbase.types.Feature;

/**
 * The entries of a lexicon module: the generic list with its search filter and section index; a
 * tap opens the detail AppRouter picks for the lexicon.
 */
public class LexiconAdapter extends ListActivityAdapter {

    /**
     * The NoDataException from the base constructor is passed on, so whoever creates the adapter
     * must handle it.
     */
    public LexiconAdapter(String featureName) throws NoDataException {
        super(Feature.Lexicon, featureName);
    }
}
