package de.rennemex.mlfbase.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.utility.AdvancedWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, job 4: the web page screen as its callers start it, here the branch homepage. */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    @Test
    public void branchHomepageIsShownWithTheBranchAsTitle() {
        BranchesDetailActivity detail = Lists.openBranchDetail(1);
        Menu menu = StandIn.menu(detail);
        detail.onOptionsItemSelected(menu.findItem(R.id.action_website));
        Intent intent = StandIn.nextStartedActivity();

        WebAppActivity page = StandIn.open(WebAppActivity.class, intent);

        assertEquals("Markt Altstadt", page.getTitle().toString());
        AdvancedWebView webView = page.findViewById(R.id.webView);
        assertEquals(server.standIn.baseUrl() + "/files/filiale-altstadt.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
