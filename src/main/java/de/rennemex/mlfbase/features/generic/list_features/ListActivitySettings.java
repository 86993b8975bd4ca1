/*
 * Holds two public fields, a feature type and whether the overview suffix is visible; the
 * constructor just stores both.
 */
package de.rennemex.mlfbase.features.generic.list_features;

import de.rennemex.mlfbase.types.Feature;

public class ListActivitySettings
{
    public Feature featureType;
    public boolean isOverviewSuffixVisible;

    public ListActivitySettings(final Feature featureType, final boolean isOverviewSuffixVisible)
    {
        this.featureType = featureType;
        this.isOverviewSuffixVisible = isOverviewSuffixVisible;
    }
}
