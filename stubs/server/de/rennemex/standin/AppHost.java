// The README's start host, for runs: starts the stand-in server on stubs/data, points the app at it
// and starts the app from its launcher under Robolectric (the splash screen, the data service it
// starts, the dashboard it opens), then prints what the dashboard shows. Not a test (the name does
// not end in Test, so the test run skips it); run it with
//   mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
package de.rennemex.standin;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.dashboard.AppStart;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;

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
            DashboardActivity dashboard = AppStart.startApp();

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
            System.out.println(out);
        } finally {
            AppStart.close();
            server.stop();
        }
    }
}
