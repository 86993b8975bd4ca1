/*
 * Checks the WebAppActivity as the branch detail starts it, and that FileDownloadHelper returns no
 * file when a PDF download is cut short. The first test goes from the list row through the
 * detail's website menu item to the started page. The second serves a truncated response from a
 * local socket.
 */
package de.rennemex.mlfbase.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.utility.AdvancedWebView;
import de.rennemex.mlfbase.utility.FileDownloadHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The web page screen as its callers start it, here the branch homepage. */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    @Rule
    public final StandIn.WithConfig server = new StandIn.WithConfig();

    @Test
    public void branchHomepageIsShownWithTheBranchAsTitle() {
        // Row 1 of the branches list is Markt Altstadt.
        BranchesDetailActivity detail = Lists.openBranchDetail(1);
        Menu menu = StandIn.menu(detail);
        // Picking the website menu item starts the WebAppActivity, whose intent is taken on the
        // next line.
        detail.onOptionsItemSelected(menu.findItem(R.id.action_website));
        Intent intent = StandIn.nextStartedActivity();

        WebAppActivity page = StandIn.open(WebAppActivity.class, intent);

        // The branch name becomes the page title.
        assertEquals("Markt Altstadt", page.getTitle().toString());
        AdvancedWebView webView = page.findViewById(R.id.webView);
        assertEquals(server.standIn.baseUrl() + "/files/filiale-altstadt.html", shadowOf(webView).getLastLoadedUrl());
        // JavaScript is enabled for the loaded page.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aDownloadBrokenOffIsNoFile() throws Exception {
        // Port 0 picks a free port and the backlog of 1 allows one client on loopback; closing the
        // socket at the end also ends a pending accept, whose IOException is ignored.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // A server that sends the first bytes of the PDF and then closes the connection.
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    // The request headers are read up to the blank line before the answer is
                    // written.
                    while ((line = request.readLine()) != null && !line.isEmpty()) {
                    }
                    // The response announces 100000 bytes but carries only the 8 bytes "%PDF-1.4",
                    // then the connection is closed.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n%PDF-1.4".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }).start();

            // A body shorter than its Content-Length yields null instead of a file.
            assertNull(new FileDownloadHelper().tryDownloadingPDF(StandIn.app(), "http://127.0.0.1:" + socket.getLocalPort() + "/files/prospekt-kw12.pdf"));
        }
    }
}
