/*
 * Holds a flat set of German text values, each in a public static String field of one class, with
 * no methods and no logic. Values whose names end in Suffix begin with a space, and most wrap a
 * word in parentheses, so appending one to a name gives a form such as "Name (Detail)". The other
 * values are bare words or phrases meant to stand alone. No field is final, so the class is
 * process-wide mutable state: any code may reassign a field, and every later read anywhere sees
 * the new text. All fields get their values when the class is initialized, on the first access to
 * any of them.
 */
package de.rennemex.mlfbase.utility.google_analytics;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but instances carry no
 * state. All data is read and written through static access such as
 * MLFGaIntStrings.SearchTermAction. Because the fields are not final, they are not compile-time
 * constants. Other classes therefore read the current runtime value instead of a copy inlined when
 * they were compiled.
 */
public class MLFGaIntStrings {

    /**
     * "Suche" is also the text of FilteredListArticle_Search_Category, but the two are separate
     * fields, so reassigning one leaves the other unchanged.
     */
    static public String SearchTermAction = "Suche";
    
    /**
     * Java interns string literals, so fields set from the same literal, such as AgainLabel and
     * ChatSendMessageAgainLabel, start out pointing at one String object and compare true with ==.
     * That stops holding once either field is reassigned, so compare these values with equals().
     */
    static public String AgainLabel = "Wiederholen";
    static public String SuccessfulLabel = "Erfolgreich";
    static public String NotAutorizedLabel = "Nicht autorisiert";
    
    /**
     * The leading space is what keeps the parenthesis apart from the word: "Angebote" +
     * OverviewSuffix gives "Angebote (Übersicht)", while text without the space would give
     * "Angebote(Übersicht)".
     */
    static public String OverviewSuffix = " (Übersicht)";
    static public String DetailsSuffix = " (Detail)";
    
    static public String PasscodeSuffix = " (PIN-Code)";
    /**
     * This value and the next one have no leading space and no parentheses, unlike PasscodeSuffix
     * above, so they read as complete values rather than as text appended to a name.
     */
    static public String PasscodeEntryInvalidValue = "Ungültiger Wert";
    static public String PasscodeEntryAction = "Eingeben";
    
    /**
     * These three are plain words with no leading space. ErrorNoConnection and ErrorActionConnect
     * differ from NetworkActionLoad further down only in field name and text.
     */
    static public String ErrorCategory = "Fehler";
    static public String ErrorNoConnection = "Keine Verbindung";
    static public String ErrorActionConnect = "Verbinden";
    
    /**
     * This field holds the same " (Übersicht)" as OverviewSuffix and many later Suffix fields.
     * Each is its own variable, so changing one screen's suffix at runtime does not change the
     * others.
     */
    static public String OffersScreenSuffix = " (Übersicht)";
    
    static public String NetworkCategory = "Netzwerk";
    static public String NetworkActionLoad = "Laden";
    
    /**
     * Offers_Events_Add and Offers_Events_Remove hold opposite verbs, "Hinzufügen" and
     * "Entfernen". The same pair reappears as FilteredListArticle_Event_Action_Add and
     * FilteredListArticle_Event_Action_Remove.
     */
    static public String Offers_Events_ScreenSuffix = " (Übersicht)";
    static public String Offers_Events_Add = "Hinzufügen";
    static public String Offers_Events_Remove = "Entfernen";
    
    static public String GroupedTableDetailsScreenSuffix = " (Übersicht)";
    static public String GroupedTableDetailsDetailScreenSuffix = " (Detail)";
    
    static public String IndexedListDetailsScreenSuffix = " (Übersicht)";
    static public String IndexedListDetailsDetailScreenSuffix = " (Detail)";
    
    static public String Flyer_Overview_ScreenSuffix = " (Übersicht)";
    static public String Flyer_Detail_ScreenSuffix = " (Detail)";
    
    static public String ArticleDetail_Detail_ScreenSuffix = " (Detail)";
    static public String ArticleDetail_Email_ScreenSuffix = " (E-Mail)";
    
    /**
     * Category, action and outcome words for one list feature sit side by side here.
     * Print_Succeeded and Print_Failed hold "Erfolgreich" and "Fehlgeschlagen", the same texts as
     * SuccessfulLabel and ChatErrorLabel.
     */
    static public String FilteredListArticle_Filter_Category = "Filter";
    static public String FilteredListArticle_Filter_Action_Activated = "Aktiviert";
    static public String FilteredListArticle_Filter_Action_Deactivated = "Deaktiviert";
    static public String FilteredListArticle_Search_Category = "Suche";
    static public String FilteredListArticle_Event_Action_Add = "Hinzufügen";
    static public String FilteredListArticle_Event_Action_Remove = "Entfernen";
    static public String FilteredListArticle_Event_Action_Print = "Drucken";
    static public String FilteredListArticle_Event_Action_Print_Succeeded = "Erfolgreich";
    static public String FilteredListArticle_Event_Action_Print_Failed = "Fehlgeschlagen";
    static public String FilteredListArticle_Overview_ScreenSuffix = " (Übersicht)";
    static public String FilteredListArticle_Detail_ScreenSuffix = " (Detail)";
    
    /**
     * The agenda values are whole phrases with inner spaces but no leading space.
     * AgendaDocumentScreenSuffix is the only one in this group meant for appending.
     */
    static public String AgendaFavoriteActivated_Action = "Favorit aktiviert";
    static public String AgendaFavoriteDeactivated_Action = "Favorit deaktiviert";
    static public String AgendaNow_Action = "Zeige laufenden Vortrag";
    static public String AgendaNow_Label = "Jetzt";
    static public String AgendaFavorites_ShowAll_Action = "Zeige alle Vorträge";
    static public String AgendaFavorites_ShowFavorites_Action = "Zeige nur Favoriten";
    static public String AgendaFavorites_Label = "Favoriten";
    static public String AgendaDocumentScreenSuffix = " (Dokument)";
    
    /**
     * The chat group mixes the three shapes used across the class: Label fields are short phrases,
     * Action fields are verb phrases, and ScreenSuffix fields start with a space and hold a
     * parenthesized word.
     */
    static public String ChatHasOtherDeviceLabel = "Auf merheren Geräten";
    static public String ChatInputPasswordLabel = "Passworteingabe";
    static public String ChatExplationLabel = "Erklärung";
    static public String ChatWrongPassLabel = "Falsches Passwort";
    static public String ChatErrorLabel = "Fehlgeschlagen";
    static public String ChatSuccessLabel = "Erfolgreich";
    static public String ChatWrongMessageLabel = "Ungültige Nachricht";
    static public String ChatSendMessageAgainLabel = "Wiederholen";
    static public String ChatSendMessageNotPossibleLabel = "Nicht möglich";
    static public String ChatOverviewScreenSuffix = " (Übersicht)";
    static public String ChatContactsScreenSuffix = " (Kontakte)";
    static public String ChatDetailScreenSuffix = " (Detail)";
    static public String ChatSendMessageAction = "Nachricht senden";
    static public String ChatReceiveMessageAction = "Nachricht empfangen";
    static public String ChatLogInAction = "Anmeldung";
    static public String ChatLogOutAction = "Abmeldung";
    
    
    /**
     * ScanSuffix and UrlScanSuffix differ only in the parenthesized word, " (Scan)" against "
     * (Browser)". Appended to the same name, they give two distinct texts, for example "Poster
     * (Scan)" and "Poster (Browser)".
     */
    static public String BarcodePoster_Event_Scan_Category = "Barcode";
    static public String BarcodePoster_Event_Scan_Action = "Scannen";
    static public String BarcodePoster_ScanSuffix = " (Scan)";
    static public String BarcodePoster_UrlScanSuffix = " (Browser)";
    static public String BarcodePoster_ScreenSuffix = " (Übersicht)";
    static public String BarcodePosterDetail_ScreenSuffix = " (Detail)";
    
    static public String IndexedListPosterScreenSuffix = " (Übersicht)";
    static public String IndexedListPosterDetailScreenSuffix = " (Detail)";
    
    /**
     * The App and Web groups share " (Übersicht)" for their screen suffixes. They differ only in
     * the item suffix, " (App)" against " (Web-App)".
     */
    static public String GroupedTableAppScreenSuffix = " (Übersicht)";
    static public String GroupedTableAppItemSuffix = " (App)";
    
    static public String GroupedTableWebScreenSuffix = " (Übersicht)";
    static public String GroupedTableWebItemSuffix = " (Web-App)";
    
    /**
     * "Öffnen" is also the value of DashboardMenu_Open_Action,
     * MainMenuEvent_MenuButtonPressed_Action and the three Branches_Events_*_Action fields. Each
     * of these can still be reassigned independently.
     */
    static public String ModuleOpen_Action = "Öffnen";
    
    /**
     * The three proximity actions share the text "Beacon angenähert" and differ only in the
     * parenthesized word: Fern, Nah or Unmittelbar.
     */
    static public String BeaconNotification_Event_Category = "Beacons";
    static public String BeaconNotification_Event_Action_MessageRecieved = "Nachricht empfangen";
    static public String BeaconNotification_Event_Action_Region_In = "Region betreten";
    static public String BeaconNotification_Event_Action_Region_Out = "Region verlassen";
    static public String BeaconNotification_Event_Action_Far= "Beacon angenähert (Fern)";
    static public String BeaconNotification_Event_Action_Near= "Beacon angenähert (Nah)";
    static public String BeaconNotification_Event_Action_Immediately= "Beacon angenähert (Unmittelbar)";
    static public String TreasureHunt_Initialize_Action = "Initialisieren";
    static public String TreasureHunt_Bluetooth_Off_Label = "Bluetooth ausgeschaltet";
    static public String TreasureHunt_NoArticles_Label = "Keine Artikel";
    static public String TreasureHunt_Location_Off_Label = "Standorterkennung ausgeschaltet";
    static public String TreasureHunt_Ble_Not_Supported_Label = "Kein BLE";
    static public String TreasureHunt_Load_Action = "Laden";
    static public String TreasureHunt_AllFound_Action = "Alle gefunden";
    static public String TreasureHunt_Found_Action = "Gefunden";
    
    /**
     * These two categories are English text, unlike the German values around them. Their action
     * fields, LocalNotification_Event_Action_Received and
     * RemoteNotification_Event_Action_MessageRecieved, both hold "Empfangen".
     */
    static public String LocalNotification_Event_Category_LocalNotification = "Local Notification";
    static public String LocalNotification_Event_Action_Received = "Empfangen";
    
    static public String RemoteNotification_Event_Category = "Remote Notification";
    static public String RemoteNotification_Event_Action_MessageRecieved = "Empfangen";
    static public String RemoteNotification_Event_Action_DialogShown = "Dialog";
    static public String RemoteNotification_Event_Action_RegistrationSucceeded = "Registrierung erfolgreich";
    static public String RemoteNotification_Event_Action_RegistrationFailed= "Registrierung fehlgeschlagen";
    
    /**
     * "Hauptmenü" is the value of this field and of MainMenuScreenName, MainMenuFeatureType and
     * MainMenuTimer_MainMenuTimingVar, four separate variables.
     */
    static public String DashboardMenu_Category = "Hauptmenü";
    static public String DashboardMenu_Open_Action = "Öffnen";
    
    static public String MainMenuScreenName = "Hauptmenü";
    static public String MainMenuFeatureType = "Hauptmenü";
    
    static public String MainMenuEvent_Splash_Category = "Splash";
    static public String MainMenuEvent_Splash_DoNotShowAction = "Nicht mehr anzeigen";
    
    /**
     * Yes and No hold "Akzeptiert" and "Abgelehnt". Wrong_Password has the same text as
     * ChatWrongPassLabel.
     */
    static public String MainMenuEvent_AccessControl_Category = "Zugangskontrolle";
    static public String MainMenuEvent_AccessControl_Action_Yes = "Akzeptiert";
    static public String MainMenuEvent_AccessControl_Action_No = "Abgelehnt";
    static public String MainMenuEvent_AccessControl_Wrong_Password = "Falsches Passwort";
    
    static public String MainMenuEvent_MenuButtonPressed_Title = "Seitenmenü";
    static public String MainMenuEvent_MenuButtonPressed_Category = "Seitenmenü";
    static public String MainMenuEvent_MenuButtonPressed_Action = "Öffnen";
    
    static public String MainMenuEvent_BannerPressed_Category = "Banner";
    static public String MainMenuEvent_BannerPressed_Action = "Touch";
    
    /**
     * The category here is "Bildschirm". The paired timing variable reuses the main menu name
     * "Hauptmenü".
     */
    static public String MainMenuTimer_MainMenuVisibleCategory = "Bildschirm";
    static public String MainMenuTimer_MainMenuTimingVar = "Hauptmenü";
    
    /**
     * For each of these two pairs, the screen name and the feature type hold identical text.
     */
    static public String ImpressumScreenName = "Impressum";
    static public String ImpressumFeatureType = "Impressum";
    
    static public String LicenseScreenName = "Lizenzen";
    static public String LicenseFeatureType = "Lizenzen";
    
    /**
     * Every Branches suffix starts with a space and a parenthesis and is appended to a branch
     * name. The Branches_Events fields below instead hold standalone category, action and label
     * words.
     */
    static public String BranchesListScreenSuffix = " (Übersicht)";
    static public String BranchesMapScreenSuffix = " (Karte)";
    static public String Branches_CallPhone_ScreenSuffix = " (Telefon)";
    static public String Branches_Directions_ScreenSuffix = " (Navigation)";
    static public String Branches_Homepage_ScreenSuffix = " (Homepage)";
    static public String Branches_Email_ScreenSuffix = " (E-Mail)";
    static public String Branches_Feedback_ScreenSuffix = " (Honestly)";
    static public String Branches_Details_ScreenSuffix = " (Detail)";
    static public String Branches_Events_ScreenSuffix = " (Übersicht)";
    static public String Branches_Events_Map_Action = "Öffnen";
    static public String Branches_Events_Map_Category = "Karte";
    static public String Branches_Events_Photo_Map_Action = "Öffnen";
    static public String Branches_Events_Photo_Map_Category = "Marktfoto";
    static public String Branches_Events_Menu_Action = "Öffnen";
    static public String Branches_Events_Menu_Category = "Seitenmenü";
    static public String Branches_Events_Menu_Label = "Seitenmenü";
    
    /**
     * Like the other suffixes, this one starts with a space: "Einstellungen" +
     * SettingsAdvancedModeSuffix gives "Einstellungen (Geschützt)".
     */
    static public String SettingsAdvancedModeSuffix = " (Geschützt)";
    
    static public String Settings_GoogleAnalyticsOnOffCategory ="Google Analytics";
    /**
     * SetOn and SetOff hold the verbs "Aktivieren" and "Deaktivieren". OnLabel and OffLabel hold
     * the resulting states, each led by the full name "Google Analytics".
     */
    static public String Settings_GoogleAnalyticsOnOffSetOn ="Aktivieren";
    static public String Settings_GoogleAnalyticsOnOffSetOff ="Deaktivieren";
    static public String Settings_GoogleAnalyticsOnLabel ="Google Analytics aktiviert";
    static public String Settings_GoogleAnalyticsOffLabel ="Google Analytics deaktiviert";
    
    static public String Settings_KioskModeOnOffCategory ="";
    /**
     * These labels start with a space and have no parentheses, so they only read correctly when
     * appended: "Kiosk" + Settings_KioskModeOnLabel gives "Kiosk aktiviert".
     */
    static public String Settings_KioskModeOnLabel =" aktiviert";
    static public String Settings_KioskModeOffLabel =" deaktiviert";
    
    /**
     * This group repeats the activate and deactivate pattern of the Google Analytics settings
     * above. The state labels here are led by "Beacon-Benachrichtigungen".
     */
    static public String Settings_Beacons_GA_Category = "Beacon-Benachrichtigungen";
    static public String Settings_Beacons_GA_Action_Activate = "Aktivieren";
    static public String Settings_Beacons_GA_Action_Deactivate = "Deaktivieren";
    static public String Settings_Beacons_GA_ActivatedLabel = "Beacon-Benachrichtigungen aktiviert";
    static public String Settings_Beacons_GA_DeactivatedLabel = "Beacon-Benachrichtigungen deaktiviert";
    
    /**
     * RecipesSuffixShare and RecipesEmailSuffix both hold " (E-Mail)".
     * RecipesEventsIngredientsAddAllValue holds "Alle", a value text rather than a suffix.
     */
    static public String RecipesScreenSuffix = " (Übersicht)";
    static public String RecipesPreparationSuffix = " (Zubereitung)";
    static public String RecipesIngredientsSuffix = " (Zutaten)";
    static public String RecipesSuffixShare = " (E-Mail)";
    static public String RecipesEmailSuffix = " (E-Mail)";
    static public String RecipesEventsIngredientsAddIngredientAction = "Hinzufügen";
    static public String RecipesEventsIngredientsAddIngredientCategory = "Zutaten";
    static public String RecipesEventsIngredientsAddAllAction = "Hinzufügen";
    static public String RecipesEventsIngredientsAddAllCategory = "Zutaten";
    static public String RecipesEventsIngredientsAddAllValue = "Alle";
    
    /**
     * This block holds the same texts, field for field, as the Recipes block above, apart from
     * having no separate email suffix. They are independent variables, so changing a recipe label
     * in one block does not change the other.
     */
    static public String GroupedTableRecipesScreenSuffix = " (Übersicht)";
    static public String GroupedTableRecipesPreparationSuffix = " (Zubereitung)";
    static public String GroupedTableRecipesIngredientsSuffix = " (Zutaten)";
    static public String GroupedTableRecipesSuffixShare = " (E-Mail)";
    static public String GroupedTableRecipesEventsIngredientsAddIngredientAction = "Hinzufügen";
    static public String GroupedTableRecipesEventsIngredientsAddIngredientCategory = "Zutaten";
    static public String GroupedTableRecipesEventsIngredientsAddAllAction = "Hinzufügen";
    static public String GroupedTableRecipesEventsIngredientsAddAllCategory = "Zutaten";
    static public String GroupedTableRecipesEventsIngredientsAddAllValue = "Alle";
    
    static public String ViewFlipperBannerSuffix = " (Flipper)";
    
    static public String AskTheExpertSendMessageAction = "Nachricht senden";
    static public String AskTheExpertNotPossibleLabel = "Nicht möglich";
    
    /**
     * The leading space lets a count come first: String.valueOf(3) +
     * ShoppingListEventsItemsLoadedSuffix gives "3 Einträge".
     */
    static public String ShoppingListEventsItemsLoadedSuffix = " Einträge";
    static public String ShoppingListEventsManualEditCreateAction = "Hinzufügen";
    static public String ShoppingListEventsDeleteAllAction = "Löschen";
    static public String ShoppingListEventsDeleteItemAction = "Löschen";
    static public String ShoppingListEventsItemIncreaseAmountAction = "Anzahl erhöhen";
    static public String ShoppingListEventsItemDecreaseAmountAction = "Anzahl verringern";
    static public String ShoppingListEventsManualEditEditAction = "Ändern";
    static public String ShoppingListEventsStrikeThroughAction = "Durchstreichen";
    static public String ShoppingListEventsReactivateAction = "Reaktivieren";
    /**
     * ShoppingListEventsScanBarcodeAction "Scannen" and ShoppingListEventsScanBarcodeCategory
     * "Barcode" match BarcodePoster_Event_Scan_Action and BarcodePoster_Event_Scan_Category in
     * text.
     */
    static public String ShoppingListEventsScanBarcodeAction = "Scannen";
    static public String ShoppingListEventsDeleteAllLabel = "Alle Einträge";
    static public String ShoppingListEventsScanBarcodeCategory = "Barcode";
    static public String ShoppingListEventsScanBarcodeAddAction = "Hinzufügen";
    
    static public String ShoppingListScreenOrganizeSuffix = " (Organisieren)";
    static public String ShoppingListScreenManualEditSuffix = " (Manuell)";
    static public String ShoppingListScreenScanSuffix = " (Scan)";
    static public String ShoppingListScreenShareEmailSuffix = " (E-Mail)";
    static public String ShoppingListName = "Einkaufszettel";
    
    /**
     * The Events block and the MOTD block below hold identical texts field for field. DetailSuffix
     * " (Detail)" and DetailTitleSuffix " (Details)" differ only by the trailing s.
     */
    static public  String  EventsScreenSuffix = " (Übersicht)";
    static public  String  EventsScreenEmailSuffix = " (E-Mail)";
    static public  String  EventsScreenDetailSuffix = " (Detail)";
    static public  String  EventsScreenDetailEventsCalendarAction = "Eintragen";
    /**
     * This suffix has a space but no parentheses, so it completes a sentence: "Sommerfest" +
     * EventsScreenDetailEventsCalendarActionCreateSuffix gives "Sommerfest eingetragen".
     */
    static public  String  EventsScreenDetailEventsCalendarActionCreateSuffix = " eingetragen";
    static public  String  EventsScreenDetailTitleSuffix = " (Details)";
    static public  String  EventsScreenDetailEmailSuffix = " (E-Mail)";
    static public  String  EventsScreenDetailHomepageSuffix = " (Homepage)";
    
    static public  String  MOTDScreenSuffix = " (Übersicht)";
    static public  String  MOTDScreenEmailSuffix = " (E-Mail)";
    static public  String  MOTDScreenDetailSuffix = " (Detail)";
    static public  String  MOTDScreenDetailEventsCalendarAction = "Eintragen";
    /**
     * This has the same appended form as the Events calendar suffix: "Vortrag" +
     * MOTDScreenDetailEventsCalendarActionCreateSuffix gives "Vortrag eingetragen".
     */
    static public  String  MOTDScreenDetailEventsCalendarActionCreateSuffix = " eingetragen";
    static public  String  MOTDScreenDetailTitleSuffix = " (Details)";
    static public  String  MOTDScreenDetailEmailSuffix = " (E-Mail)";
    static public  String  MOTDScreenDetailHomepageSuffix = " (Homepage)";
    
    /**
     * The manual and scanner insert actions share the text "Eintrag hinzugefügt".
     * ShoppingList_Show_Change_Quality is a suffix, " (Details)", despite its name.
     */
    static public String ShoppingList_Manual_Insert_Action = "Eintrag hinzugefügt";
    static public String ShoppingList_Scanner_Insert_Action = "Eintrag hinzugefügt";
    static public String ShoppingList_Manual_Update_Action = "Eintrag geändert";
    static public String ShoppingList_Manual_Delete_Action = "Eintrag gelöscht";
    static public String ShoppingList_Scanner_Error_Action = "Fehler beim Hinzufügen";
    static public String ShoppingList_Check_Item_Action = "Eintrag reaktiviert";
    static public String ShoppingList_UnCheck_Item_Action = "Eintrag abgehackt";
    static public String ShoppingList_Show_Change_Quality = " (Details)";
    
    
    // Scan & Go
    static public String ScanGo_ShoppingList_Suffix = " (Einkaufszettel)";
    /**
     * Several Scan & Go suffixes nest a second term inside the parentheses with " - ". For
     * example, "Scan & Go" + ScanGo_Basket_Help_Suffix gives "Scan & Go (Einkaufskorb - Hilfe)".
     */
    static public String ScanGo_Basket_Basket_Suffix = " (Einkaufskorb)";
    static public String ScanGo_Basket_Full_Basket_Suffix = " (Einkaufskorb - Voll)";
    static public String ScanGo_Basket_Help_Suffix = " (Einkaufskorb - Hilfe)";
    static public String ScanGo_Checkout_CashRegister_Suffix = " (Kasse)";
    static public String ScanGo_Checkout_Complete_Suffix = " (Einkauf abschließen)";
    static public String ScanGo_Checkout_Help_Suffix = " (Kasse - Hilfe)";
    static public String ScanGo_Checkout_Completed_Action = "Einkauf abgeschlossen";
    
    /**
     * The two Start-Code suffixes are appended to a name. The two phrases that follow are
     * standalone texts with no leading space.
     */
    static public String ScanGo_StartCode_Suffix = " (Start-Code)";
    static public String ScanGo_StartCode_Help_Suffix = " (Start-Code - Hilfe)";
    static public String ScanGo_StartCode_Scannded_Action = "Start-Code gescannt";
    static public String ScanGo_StartCode_InvalidCode = "Ungültiger Start-Code gescannt";
    
    /**
     * The scanner group holds suffixes for scanner screens and two standalone action phrases:
     * ScanGo_ArticleScanner_Error_Action and ScanGo_ArticleScanner_Code_Scanned_Action.
     */
    static public String ScanGo_ArticleScanner_DiscountScanner_Suffix = " (Rabatt-Scanner)";
    static public String ScanGo_ArticleScanner_DiscountScannerError_Suffix = " (Rabatt-Scanner Fehler)";
    static public String ScanGo_ArticleScanner_Show_Suffix = " (Scanner)";
    static public String ScanGo_ArticleScanner_RepeatedScan_Suffix = " (Scanner - Zweifacher Scan)";
    static public String ScanGo_ArticleScanner_Error_Action = "Fehler beim Artikelscan";
    static public String ScanGo_ArticleScanner_Code_Scanned_Action = "Code gescannt";
    static public String ScanGo_ArticleScanner_Voucher_ScreenSuffix = " (Scanner Gutschein)";
    /**
     * This suffix holds " (GTIN)" rather than a German word. Like the others, it starts with a
     * space for appending.
     */
    static public String ScanGo_ArticleScanner_Manual_Input_Suffix = " (GTIN)";
    
    static public String ScanGo_SelectArticle_Show_Suffix = " (Artikelauswahl)";
    
    /**
     * This is a standalone phrase with no leading space, unlike the suffix fields around it.
     */
    static public String ScanGo_DiscountArticle_Scanned_Action = "Rabattierter Artikel gescannt";
    
    /**
     * The two suffixes give different screen texts for the same kind of step: " (Mengenauswahl)"
     * against " (Wiederholtes Hinzufügen)". The Removed and Added actions hold the phrases
     * "Artikel entfernt" and "Artikel hinzugefügt".
     */
    static public String ScanGo_SelectQuantity_Add_New_Article_Suffix = " (Mengenauswahl)";
    static public String ScanGo_SelectQuantity_Add_Existed_Article_Suffix = " (Wiederholtes Hinzufügen)";
    static public String ScanGo_SelectQuantity_Removed_Action = "Artikel entfernt";
    static public String ScanGo_SelectQuantity_Added_Action = "Artikel hinzugefügt";
    /**
     * This is the last field and, like every field in the class, can be reassigned. Reading it
     * before any assignment gives " (Artikeländerung)", set during class initialization.
     */
    static public String ScanGo_SelectQuantity_Change_Suffix = " (Artikeländerung)";
}
