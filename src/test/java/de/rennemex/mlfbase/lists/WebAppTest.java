package de.rennemex.mlfbase.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.branches.BranchesActivity;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AdvancedWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, job 4: the web page screen as its callers start it, here the branch homepage. */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = StandIn.start();
        standIn.loadConfig();
        Lists.loadModule(Feature.Branches, "Filialen");
    }

    @After
    public void tearDown() {
        Lists.close();
        standIn.stop();
    }

    @Test
    public void branchHomepageIsShownWithTheBranchAsTitle() {
        BranchesActivity list = Lists.open(BranchesActivity.class, Lists.openTile("Filialen"));
        Lists.rows(list).get(1).performClick();
        BranchesDetailActivity detail = Lists.open(BranchesDetailActivity.class, Lists.nextStartedActivity());
        Menu menu = Lists.menu(detail);
        detail.onOptionsItemSelected(menu.findItem(R.id.action_website));
        Intent intent = Lists.nextStartedActivity();

        WebAppActivity page = Lists.open(WebAppActivity.class, intent);

        assertEquals("Markt Altstadt", page.getTitle().toString());
        AdvancedWebView webView = page.findViewById(R.id.webView);
        assertEquals(standIn.baseUrl() + "/files/filiale-altstadt.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
