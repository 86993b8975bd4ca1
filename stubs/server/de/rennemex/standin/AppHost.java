// The README's start host, for runs: starts the stand-in server on stubs/data, points the app at it,
// installs the Play services stand-in (as a device has Play services) and starts the app from its
// launcher under Robolectric (the splash screen, the data service and the push registration it
// starts, the dashboard it opens), then prints what the dashboard shows and the outcome of the
// push registration. Not a test (the name does not end in Test, so the test run skips it). Run:
//   mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
package de.rennemex.standin;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.dashboard.AppStart;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.standin.playservices.PlayServicesStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() {
        StandInServer server = StandInServer.start(new File("stubs/data"));
        try {
            AppStart.pointAt(server.baseUrl());
            PlayServicesStandIn.install(StandIn.app());
            StandIn.startFirebase();
            DashboardActivity dashboard = AppStart.startApp();
            AppStart.runRegistration();
            StandIn.awaitMain(() -> AnalyticsHandler.event(server, "Remote Notification") != null);

            StringBuilder out = new StringBuilder();
            out.append("App started against the stand-in server at ").append(server.baseUrl()).append('\n');
            out.append("Title: ").append(((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle()).append('\n');
            out.append("Banner:\n");
            for (String page : AppStart.bannerTexts(dashboard)) {
                out.append("  ").append(page.replace("|", " / ")).append('\n');
            }
            int pages = AppStart.pager(dashboard).getAdapter().getItemCount();
            for (int page = 0; page < pages; page++) {
                AppStart.pager(dashboard).setCurrentItem(page, false);
                AppStart.idle();
                out.append("Tiles, page ").append(page + 1).append(" of ").append(pages).append(":\n");
                for (String tile : AppStart.tilesOfCurrentPage(dashboard)) {
                    out.append("  ").append(tile.endsWith("|") ? tile.substring(0, tile.length() - 1) : tile.replace("|", " / ")).append('\n');
                }
            }
            out.append("Slide-in menu:\n");
            Menu drawer = ((NavigationView) dashboard.findViewById(R.id.navigation)).getMenu();
            for (int i = 0; i < drawer.size(); i++) {
                out.append("  ").append(drawer.getItem(i).getTitle()).append('\n');
            }
            out.append("Push registration: ").append(AnalyticsHandler.event(server, "Remote Notification").get("ea")).append('\n');
            out.append("  token: ").append(GCMUtil.getInstance().getRegistrationId(StandIn.app())).append('\n');
            for (Exchange portal : server.requests(PortalHandler.PATH)) {
                out.append("  mobile portal: ").append(portal).append(" -> ").append(portal.status).append('\n');
            }
            System.out.println(out);
        } finally {
            AppStart.close();
            server.stop();
        }
    }
}
