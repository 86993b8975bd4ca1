/*
 * Robolectric tests that ask AccessControlHelper to open a module on a freshly started dashboard,
 * then read which screen the next started intent names. The AppStart.Server rule wraps each test,
 * and setUp starts a new dashboard each time. StandIn.nextStartedActivity takes one intent per
 * call, so each assertion reads the intent from the call just before it. The sub-menu test goes
 * one step further: it opens the started SubMenuActivity itself and clicks one of its rows.
 */
package de.rennemex.mlfbase.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.dashboard.AppStart;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.events.EventsActivity;
import de.rennemex.mlfbase.features.groupedtable.app.GroupedTableAppActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconDetailActivity;
import de.rennemex.mlfbase.features.recipes.RecipesActivity;
import de.rennemex.mlfbase.features.submenu.SubMenuActivity;
import de.rennemex.mlfbase.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A feature opens through AccessControlHelper, AccessControlIntentCreator and AppRouter. */
@RunWith(RobolectricTestRunner.class)
public class OpenFeatureTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();
    private DashboardActivity dashboard;

    @Before
    public void setUp() {
        dashboard = AppStart.startApp();
    }

    @Test
    public void anArticleNumberOpensTheDetailScreenOnThatItem() {
        // Article number "2" is in the cache, so the helper returns true and goes straight to the
        // detail screen. It passes the article's GUID and the module name as the caller.
        assertTrue(new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Lexikon", "2"));
        Intent detail = StandIn.nextStartedActivity();
        assertEquals(LexiconDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6f1c2a40-0002-4a8e-9a51-000000000002", detail.getStringExtra("ARTICLEGUID"));
        assertEquals("Lexikon", detail.getStringExtra("CALLER_FEATURENAME"));

        // a number the cache does not hold opens the feature's own screen, which gets the number
        new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Lexikon", "99");
        // Each call takes one intent off the queue, so this reads the intent from the "99" call
        // and not the earlier detail intent.
        Intent list = StandIn.nextStartedActivity();
        assertEquals(LexiconActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("99", list.getStringExtra("ARTICLENUMBER"));
        assertNull(list.getStringExtra("ARTICLEGUID"));

        // an unknown module opens nothing
        assertFalse(new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Unbekannt"));
        // The shadow's queue is read directly here, so an empty queue shows up as null.
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());
    }

    @Test
    public void eventsAndRecipesHaveTheirScreens() {
        new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Veranstaltungen");
        assertEquals(EventsActivity.class.getName(), StandIn.nextStartedActivity().getComponent().getClassName());
        new AccessControlHelper().startActivityWithCheckedAccess(dashboard, "Rezept");
        assertEquals(RecipesActivity.class.getName(), StandIn.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSubMenuListsItsModulesAndOpensThem() {
        // The first tile of the dashboard grid leads to the sub-menu, not to a feature screen.
        AppStart.currentGrid(dashboard).getChildAt(0).performClick();
        Intent intent = StandIn.nextStartedActivity();
        assertEquals(SubMenuActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the captured intent so that its title and list can be
        // checked.
        SubMenuActivity subMenu = AppStart.open(SubMenuActivity.class, intent);
        assertEquals("Mehr", subMenu.getTitle().toString());
        ListView list = (ListView) subMenu.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Collects each child row's main text in list order, so the assertion below also checks
        // the order.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(StandIn.text(list.getChildAt(i), R.id.mainText));
        }
        assertEquals(Arrays.asList("Tipps & Links", "Unsere Apps"), rows);

        // Clicking position 1, "Unsere Apps", passes "Apps" as the caller name, so the row label
        // and the module name it opens differ.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = StandIn.nextStartedActivity();
        assertEquals(GroupedTableAppActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Apps", opened.getStringExtra("CALLER_FEATURENAME"));
    }
}
