/*
 * Adds one flag to the inherited list settings, which chooses between the lexicon detail and the
 * web app screen when an entry is tapped.
 */
package de.rennemex.mlfbase.utility.config;

/** Settings of a lexicon module. */
public class LexiconConfig extends ListFeatureConfig {

    public LexiconConfig(String featureName) {
        super(featureName);
    }

    /**
     * When set, a tap on an entry opens the web app screen instead of the lexicon detail.
     */
    public boolean isDetailsUseLiveInfo() { return module.getBool("DetailsUseLiveInfo"); }
}
