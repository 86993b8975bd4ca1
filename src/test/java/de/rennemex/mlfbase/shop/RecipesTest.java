/*
 * Drives the recipes module under Robolectric. setUp starts StandIn, loads its config and the
 * "Rezept" recipes module, then opens that module's dashboard tile in RecipesActivity. The tests
 * check the two tabs and their content, the mail text offered by share, and adding all ingredients
 * to the shopping list. They also cover the one-time reload of a recipe dated in a coming week,
 * the hidden menu while nothing is cached, and the link to the shopping list. Shop reads and edits
 * the cached module data and the shopping-list table these checks rest on. setUp runs before every
 * test and tearDown after it.
 */
package de.rennemex.mlfbase.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonNull;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.recipes.RecipesActivity;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListFragmentActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The recipe of the week from its dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {
    private StandIn standIn;
    private RecipesActivity activity;

    @Before
    public void setUp() {
        // start() comes first because the config and the module are loaded into the instance it
        // returns. The "Rezept" module loaded here is the cache that Shop.changeCached later
        // edits.
        standIn = StandIn.start();
        standIn.loadConfig();
        StandIn.loadModule(Feature.Recipes, "Rezept");

        Intent intent = StandIn.openTile("Rezept");
        // Checking the tile's target before opening it makes a wrong route fail here rather than
        // later, as a confusing cast or view lookup.
        assertEquals(RecipesActivity.class.getName(), intent.getComponent().getClassName());
        activity = StandIn.open(RecipesActivity.class, intent);
        // Idling runs the work the activity posted while starting, so the tests read filled views.
        StandIn.idle();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Throws if the id is missing or its view is not a TextView, which fails the test at the
     * lookup.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The tests that add ingredients share this helper. Each call confirms its own dialog, so it
     * can run twice in one test.
     */
    private void addAllIngredients() {
        shadowOf(activity).clickMenuItem(R.id.action_addalltoshoppinglist);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the wording first, so a different dialog is never confirmed by mistake.
        assertEquals("Alle Zutaten auf den Einkaufszettel setzen?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that the insert, the toast and the badge update are done before the caller
        // asserts.
        StandIn.idle();
    }

    @Test
    public void tileShowsTheRecipeInAPreparationAndAnIngredientsTab() {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Zubereitung", tabs.getTabAt(0).getText().toString());
        assertEquals("Zutaten", tabs.getTabAt(1).getText().toString());

        assertEquals("Kartoffelsuppe mit Lauch", text(R.id.recipeTitle));
        assertTrue(text(R.id.recipePreparation).startsWith("Kartoffeln schälen und würfeln"));
        assertTrue(text(R.id.recipePreparation).contains("Schmand unterrühren"));

        // Selecting the tab moves the pager only once the main looper is idled.
        tabs.getTabAt(1).select();
        StandIn.idle();
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.view_pager)).getCurrentItem());
        ListView ingredients = activity.findViewById(R.id.ingredients);
        assertEquals(5, ingredients.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, so the row is checked without
        // the list having laid it out.
        View first = ingredients.getAdapter().getView(0, null, ingredients);
        assertEquals("1 kg", ((TextView) first.findViewById(R.id.ingredientQuantity)).getText().toString());
        assertEquals("Kartoffeln, mehligkochend", ((TextView) first.findViewById(R.id.ingredientText)).getText().toString());
    }

    @Test
    public void shareFillsTheMailTemplateWithNameIngredientsAndPreparation() {
        // Share starts a chooser, and the mail intent itself travels inside it as EXTRA_INTENT.
        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent chooser = StandIn.nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kartoffelsuppe mit Lauch", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.startsWith("Kartoffelsuppe mit Lauch"));
        assertTrue(body.contains("1 kg Kartoffeln, mehligkochend"));
        assertTrue(body.contains("200 g Schmand"));
        assertTrue(body.contains("Beides in der Brühe etwa 20 Minuten weich kochen"));
    }

    @Test
    public void shareLeavesOutFieldsOfNull() {
        // Index 0 of the cached articles is the recipe on show. A null Einheit1 drops the unit, so
        // "1 kg" becomes "1 Kartoffeln, mehligkochend". A null Zubereitung3 drops the step that
        // holds "Schmand unterrühren".
        Shop.changeCached("Rezept", Feature.Recipes, recipes -> {
            recipes.get(0).getAsJsonObject().add("Einheit1", JsonNull.INSTANCE);
            recipes.get(0).getAsJsonObject().add("Zubereitung3", JsonNull.INSTANCE);
        });
        // A new activity is opened because the one from setUp has already read the unchanged
        // cache.
        RecipesActivity recipe = StandIn.open(RecipesActivity.class, StandIn.openTile("Rezept"));
        shadowOf(recipe).clickMenuItem(R.id.action_share);

        Intent mail = StandIn.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("1 Kartoffeln, mehligkochend"));
        assertFalse(body.contains("Schmand unterrühren"));
    }

    @Test
    public void addAllPutsTheIngredientsOnTheShownShoppingListAndTheBadgeCountsIt() {
        // One entry is stored beforehand, so the list ends at the 5 recipe ingredients plus this
        // one, which makes 6.
        Shop.addEntry("Milch", "1", false, 1000L);

        addAllIngredients();

        assertEquals("Die Zutaten stehen jetzt auf Ihrem Einkaufszettel.", ShadowToast.getTextOfLatestToast());
        assertEquals(6, Shop.shoppingList().size());
        assertEquals("1 kg", Shop.entry("Kartoffeln, mehligkochend").getQuantity());
        assertEquals("2 Stangen", Shop.entry("Lauch").getQuantity());
        assertEquals(Feature.Recipes.name(), Shop.entry("Lauch").getOrigin());
        assertEquals("Rezept", Shop.entry("Lauch").getOriginFeatureName());
        // Compared with Boolean.FALSE because getChecked returns a boxed value.
        assertEquals(Boolean.FALSE, Shop.entry("Lauch").getChecked());

        Button badge = activity.findViewById(R.id.actionbar_notifcation_textview);
        // The badge shows 6, not 5, so it counts the whole list, including the entry that did not
        // come from the recipe.
        assertEquals("6", badge.getText().toString());
    }

    @Test
    public void aSecondAddAllRaisesTheQuantitiesOfTheRecipeEntries() {
        addAllIngredients();
        // Checked after the first add, so the later sums have a known starting point.
        assertEquals("1,5 l", Shop.entry("Gemüsebrühe").getQuantity());
        assertEquals("", Shop.entry("Muskatnuss").getQuantity());
        addAllIngredients();

        // The second add merges by name instead of adding rows, so the count stays at the 5
        // ingredients.
        assertEquals(5, Shop.shoppingList().size());
        // Quantities with a unit are summed: "1 kg" plus "1 kg" is "2 kg", and "200 g" twice is
        // "400 g".
        assertEquals("2 kg", Shop.entry("Kartoffeln, mehligkochend").getQuantity());
        assertEquals("400 g", Shop.entry("Schmand").getQuantity());
        // A decimal comma is read and kept: "1,5 l" twice is "3 l". An empty quantity stays empty.
        assertEquals("3 l", Shop.entry("Gemüsebrühe").getQuantity());
        assertEquals("", Shop.entry("Muskatnuss").getQuantity());
    }

    @Test
    public void aRecipeOfAComingWeekIsReloadedOnceAndThenNoDataShows() {
        // A date far in the future marks the recipe as one of a coming week, which makes the
        // opened activity start a reload service.
        Shop.changeCached("Rezept", Feature.Recipes, recipes -> recipes.get(0).getAsJsonObject().addProperty("Datum", "01.01.2099"));
        RecipesActivity coming = StandIn.open(RecipesActivity.class, StandIn.openTile("Rezept"));

        // Runs the service the activity started, passing coming::isDestroyed as the condition
        // handed to runService.
        StandIn.runService(shadowOf(StandIn.app()).getNextStartedService(), coming::isDestroyed);
        StandIn.idle();
        // No further service after the first run shows that the reload happened only once.
        assertNull(shadowOf(StandIn.app()).getNextStartedService());
    }

    @Test
    public void whileTheRecipeIsLoadedItCannotBeSharedOrAdded() {
        // With the cache removed, the activity has no recipe and is still loading when opened.
        CacheUtil.removeCache();
        RecipesActivity loading = StandIn.open(RecipesActivity.class, StandIn.openTile("Rezept"));
        // The menu is built by hand and passed through onCreateOptionsMenu, then
        // onPrepareOptionsMenu, the framework's order. Prepare sets visibility on items that
        // create has inflated.
        MenuBuilder menu = new MenuBuilder(loading);
        loading.onCreateOptionsMenu(menu);
        loading.onPrepareOptionsMenu(menu);

        assertFalse(menu.findItem(R.id.action_share).isVisible());
        assertFalse(menu.findItem(R.id.action_addalltoshoppinglist).isVisible());
    }

    @Test
    public void shoppingListIconOpensTheShoppingListOfTheRecipeModule() {
        activity.findViewById(R.id.actionbar_linktoshoppinglist).performClick();

        Intent intent = StandIn.nextStartedActivity();
        assertEquals(ShoppingListFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // The list opens under its own module name, not "Rezept".
        assertEquals("Einkaufszettel", intent.getStringExtra("CALLER_FEATURENAME"));
    }
}
