/*
 * The constants carry no data. A module's type string matches only the constant with exactly that
 * name, case and underscores included, so renaming a constant changes which config types it
 * matches.
 */
package de.rennemex.mlfbase.types;

/**
 * The feature types a config module can have. A module's type string in the config is the
 * constant's name.
 */
public enum Feature {
    Ads,
    Agenda,
    App,
    AskTheExpert,
    AskTheExpertDashboard,
    Barcode_Poster,
    Branch,
    Branches,
    Chat,
    Contacts,
    Dashboard,
    Email,
    Events,
    FilteredList_Article,
    Flyer,
    GoogleAnalytics,
    GroupedTable_App,
    GroupedTable_Web,
    LegalNotice,
    Lexicon,
    Offers,
    Recipes,
    Rooms,
    ScanGo,
    Settings,
    ShoppingList,
    SlideInMenu,
    SubMenu,
    Tracks,
    WebApp
}
