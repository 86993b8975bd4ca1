/*
 * Sorts offers in ascending order of sortLvl1; Integer.compare avoids the overflow that
 * subtracting two extreme values could cause.
 */
package de.rennemex.mlfbase.features.offers.comparator;

import de.rennemex.mlfbase.features.offers.OffersDataModel;

import java.util.Comparator;

/**
 * Orders offers by the sort value of their first group (ItemGroup1SortField).
 */
public class Group1Comparator implements Comparator<OffersDataModel> {
    @Override
    public int compare(OffersDataModel o1, OffersDataModel o2) {
        return Integer.compare(o1.sortLvl1, o2.sortLvl1);
    }
}
