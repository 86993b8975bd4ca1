/*
 * Maps a Feature value to a new, unstarted Activity instance, either for the feature's main screen
 * or for one item's detail screen. Both methods return null when no case matches or when building
 * the result throws, so callers must handle null. Kiosk mode, read from the App singleton, swaps
 * the settings screen for a PIN screen. It also decides whether AskTheExpertDashboard gets its own
 * screens or shares the agenda ones. For Agenda details, the choice depends on the cached agenda
 * JSON read through CacheUtil and on the per-feature AgendaConfig and LexiconConfig.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.features.agenda.AgendaActivity;
import de.rennemex.mlfbase.features.agenda.AgendaEventDetailActivity;
import de.rennemex.mlfbase.features.agenda.AgendaPresentationDetailActivity;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDashboardDetailActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDashboardListActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDetailActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertListActivity;
import de.rennemex.mlfbase.features.branches.BranchesActivity;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.features.contacts.ContactsActivity;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.events.EventsActivity;
import de.rennemex.mlfbase.features.filteredlist_article.FilteredListArticleActivity;
import de.rennemex.mlfbase.features.flyer.FlyerActivity;
import de.rennemex.mlfbase.features.groupedtable.app.GroupedTableAppActivity;
import de.rennemex.mlfbase.features.groupedtable.web.GroupedTableWebActivity;
import de.rennemex.mlfbase.features.imprint.ImpressumActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconDetailActivity;
import de.rennemex.mlfbase.features.offers.OffersActivity;
import de.rennemex.mlfbase.features.recipes.RecipesActivity;
import de.rennemex.mlfbase.features.scango.StartCodeScannerActivity;
import de.rennemex.mlfbase.features.settings.PinActivity;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListFragmentActivity;
import de.rennemex.mlfbase.features.submenu.SubMenuActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.config.AgendaConfig;
import de.rennemex.mlfbase.utility.config.LexiconConfig;

public class AppRouter {

    /**
     * A null featureKey makes the switch throw NullPointerException. The catch swallows it, so it
     * ends at the final return null, like any feature without a case.
     */
    public static Activity getActivityClassByFeatureKey(Feature featureKey) {
        try {

            switch (featureKey) {
                case GroupedTable_App:
                    return new GroupedTableAppActivity();

                case GroupedTable_Web:
                    return new GroupedTableWebActivity();

                case Contacts:
                    return new ContactsActivity();

                case Branches:
                    return new BranchesActivity();
                case Branch:
                    return new BranchesDetailActivity();

                case Flyer:
                    return new FlyerActivity();

                case ShoppingList:
                    return new ShoppingListFragmentActivity();

                case Chat:
                    return new ChatsActivity();

                case SubMenu:
                    return new SubMenuActivity();

                case WebApp:
                    return new WebAppActivity();

                case Settings:
                    // Kiosk mode puts settings behind PinActivity; outside kiosk mode the settings
                    // screen opens directly.
                    return !App.getInstance().kioskModeActive ? new SettingsActivity() : new PinActivity();

                case Offers:
                    return new OffersActivity();

                case FilteredList_Article:
                    return new FilteredListArticleActivity();

                case LegalNotice:
                    return new ImpressumActivity();

                case Dashboard:
                    return new DashboardActivity();

                case Lexicon:
                    return new LexiconActivity();

                case Events:
                    return new EventsActivity();

                case Recipes:
                    return new RecipesActivity();

                case ScanGo:
                    return new StartCodeScannerActivity();

                case AskTheExpert:
                    return new AskTheExpertListActivity();

                case AskTheExpertDashboard:
                    if (App.getInstance().kioskModeActive)
                        return new AskTheExpertDashboardListActivity();
                    // outside kiosk mode falls through to the agenda
                case Agenda:
                    return new AgendaActivity();
            }

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * featureName selects both the cached module and the config to read; article is the article
     * number and is used only by the Agenda lookup. It returns null for unlisted types and on any
     * exception, including a null featureType.
     */
    public static Activity getDetailActivity(Feature featureType, String featureName, String article) {
        try {

            switch (featureType) {
                case Contacts:
                    return new ContactsDetailActivity();
                case Branches:
                case Branch:
                    // The list feature and the single-branch feature share one detail screen.
                    return new BranchesDetailActivity();
                case GroupedTable_App:
                case FilteredList_Article:
                case Flyer:
                case WebApp:
                    // These feature types show their details in the web view screen.
                    return new WebAppActivity();
                case AskTheExpert: {
                    return new AskTheExpertDetailActivity();
                }
                case AskTheExpertDashboard:
                    // There is no break here, so outside kiosk mode control enters the Agenda case
                    // and resolves like an agenda item.
                    if (App.getInstance().kioskModeActive)
                        return new AskTheExpertDashboardDetailActivity();
                case Agenda: {
                    // getFeatureOrNull yields null when the agenda module is not cached, so json
                    // may be null here.
                    final JsonArray json = CacheUtil.getFeatureOrNull(Feature.Agenda, featureName);
                    JsonObject agenda = null;
                    // A null or empty article skips the lookup and leaves agenda null, so the
                    // lexicon case below decides the screen.
                    if (!TextUtils.isEmpty(article)) {
                        agenda = JsonUtils.findItemByArticleNumber(json, article);
                    }

                    if (agenda != null) {
                        final AgendaConfig agendaConfig = new AgendaConfig(featureName);
                        // An agenda detail screen is chosen only when both the feature config and
                        // the mapped item enable details. Presentations get their own screen and
                        // every other item gets the event screen.
                        if (agendaConfig.isDetailsEnabled()) {
                            AgendaItem item = AgendaUtils.mapJsonToItem(agenda, agendaConfig);

                            if (item != null && item.isDetailsEnabled()) {
                                if (item.isPresentation()) {
                                    return new AgendaPresentationDetailActivity();
                                } else {
                                    return new AgendaEventDetailActivity();
                                }
                            }
                        }
                    }
                    // no agenda detail available: falls through to the lexicon detail
                }
                case Lexicon: {
                    // This is reached directly for Lexicon and by fall-through from Agenda and
                    // AskTheExpertDashboard. In the fall-through cases featureName is the agenda
                    // module's name, and its settings are read as a LexiconConfig.
                    final LexiconConfig lexiconConfig = new LexiconConfig(featureName);
                    // With live info enabled, details open in the web view instead of the lexicon
                    // detail screen.
                    if (lexiconConfig.isDetailsUseLiveInfo()) {
                        return new WebAppActivity();
                    } else {
                        return new LexiconDetailActivity();
                    }
                }
                default:
                    return null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
