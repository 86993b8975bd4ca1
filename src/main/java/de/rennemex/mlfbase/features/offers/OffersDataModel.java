/*
 * A plain holder with no logic; OffersListAdapter reads it and the Group comparators sort by its
 * two integer keys.
 */
package de.rennemex.mlfbase.features.offers;

/**
 * One offer as OffersListAdapter shows it.
 */
public class OffersDataModel {
    public String sectionOne;
    public String sectionTwo;
    public boolean showSection;

    public String imgGuid;
    public String imageUrl;

    public String textItem1;
    public String textItem2;
    public String textItem3;
    public String textItem4;
    public String textItem5;
    /** 1 to 5: the text item that holds the description; 0 for none. */
    public int descriptionTextItem;

    public String discount;
    public String price;
    public String price2;

    public String validFrom;
    public String validUntil;

    /**
     * Integer keys read by Group1Comparator and Group2Comparator; offers with equal keys compare
     * as 0.
     */
    public int sortLvl1;
    public int sortLvl2;

    public String articleGuid;
}
