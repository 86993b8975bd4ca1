/*
 * Sorts offers in ascending order of sortLvl2; Integer.compare cannot overflow the way subtracting
 * two extreme values could.
 */
package de.rennemex.mlfbase.features.offers.comparator;

import de.rennemex.mlfbase.features.offers.OffersDataModel;

import java.util.Comparator;

/**
 * Orders offers by the sort value of their second group (ItemGroup2SortField).
 */
public class Group2Comparator implements Comparator<OffersDataModel> {
    @Override
    public int compare(OffersDataModel o1, OffersDataModel o2) {
        return Integer.compare(o1.sortLvl2, o2.sortLvl2);
    }
}
