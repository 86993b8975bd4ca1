/*
 * Checks the dashboard the app builds from the server's config: the tile pager, the chat badge,
 * the banner flipper, the toolbar title and the slide-in drawer. Each test may first change the
 * server's data or the app's caches (cached chat messages, banner.json, a config key or file) and
 * then calls AppStart.startApp, so the change becomes part of what the app loads. Taps are
 * simulated with performClick or performIdentifierAction, and the activity they start is read back
 * from the shadow application.
 */
package de.rennemex.mlfbase.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.PushModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ChatMessageReceivedEvent;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconDetailActivity;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.chat.ChatUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Tiles, banner, title and slide-in menu of the dashboard, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void tilesComeInPagesOfSixWithTheChatBadgeAndATapOpensTheFeature() {
        // Two unread messages cached before the start give the badge its expected count of 2.
        new ChatUtil().addToCache(Arrays.asList(unread(1), unread(2)));
        DashboardActivity dashboard = AppStart.startApp();

        // 15 first-level modules with a dashboard icon (Weblinks and Apps are in the submenu "Mehr")
        assertEquals(3, AppStart.pager(dashboard).getAdapter().getItemCount());
        // Each tile entry is two texts joined by a bar, and the second is empty for every tile
        // here. The first page holds six tiles in config order.
        assertEquals(Arrays.asList("Mehr|", "Lexikon|", "Programm|", "Veranstaltungen|", "Impressum|", "Angebote|"),
                AppStart.tilesOfCurrentPage(dashboard));

        PushModelDao pushes = App.getInstance().getDaoSession().getPushModelDao();
        // A stored push for Lexikon; opening that tile must delete it, which the count of 0 below
        // checks.
        pushes.insert(new PushModel(null, "Lexikon", "1", "Neu im Lexikon", "Äpfel", true, false, 1L));
        // Child 1 of the first grid is the Lexikon tile, by the order asserted above.
        AppStart.currentGrid(dashboard).getChildAt(1).performClick();
        assertEquals(0, pushes.queryBuilder().where(PushModelDao.Properties.FeatureName.eq("Lexikon")).count());
        Intent opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(LexiconActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Lexikon", opened.getStringExtra("CALLER_FEATURENAME"));

        // Index 2 is the last page: 15 tiles in pages of six give 6 + 6 + 3, and the three tiles
        // on it are asserted next.
        AppStart.pager(dashboard).setCurrentItem(2, false);
        // Idling lets the pager bind the new page before its grid is read.
        AppStart.idle();
        assertEquals(Arrays.asList("Chat|", "Expertenfragen|", "Scan & Go|"), AppStart.tilesOfCurrentPage(dashboard));
        TextView badge = (TextView) AppStart.currentGrid(dashboard).getChildAt(0).findViewById(R.id.chat_unread_messages);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // One more unread message, announced by ChatMessageReceivedEvent, must raise the badge
        // from 2 to 3. The badge is looked up again because the grid may have rebound its views.
        new ChatUtil().addToCache(Collections.singletonList(unread(3)));
        BusProvider.getInstance().post(new ChatMessageReceivedEvent());
        AppStart.idle();
        badge = (TextView) AppStart.currentGrid(dashboard).getChildAt(0).findViewById(R.id.chat_unread_messages);
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void theBannerShowsTheValidArticlesAndATapOpensTheArticle() throws IOException {
        // The extra article goes into the server's file before the start, so the app receives
        // three articles and must leave out the expired one.
        addExpiredBannerArticle();
        DashboardActivity dashboard = AppStart.startApp();

        assertEquals(Arrays.asList("Frisch vom Markt|Alles über Obst und Gemüse im Lexikon", "Neu in der App|Einstellungen für den Cache-Dienst"),
                AppStart.bannerTexts(dashboard));
        ViewFlipper flipper = (ViewFlipper) dashboard.findViewById(R.id.fragment_banner_viewflipper);
        assertTrue(flipper.isFlipping());
        // The interval is in milliseconds, so 5000 means five seconds per page.
        assertEquals(5000, flipper.getFlipInterval());
        View page = flipper.getChildAt(0);
        // The colours of the first page's text box and text are compared as ARGB ints.
        assertEquals(0xFF2E7D32, ((ColorDrawable) page.findViewById(R.id.banner_flipper_textbox_container).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) page.findViewById(R.id.banner_flipper_text1)).getCurrentTextColor());

        page.performClick();
        Intent opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(LexiconDetailActivity.class.getName(), opened.getComponent().getClassName());
        // This GUID belongs to the first article, so a tap opens the article of the page that is
        // showing.
        assertEquals("6f1c2a40-0001-4a8e-9a51-000000000001", opened.getStringExtra("ARTICLEGUID"));
        assertEquals("Lexikon", opened.getStringExtra("CALLER_FEATURENAME"));
    }

    @Test
    public void theTitleAndTheSlideInMenuWithoutTheDashboardFeatures() {
        // With HideDashboardFeatures set, modules that have a tile stay out of the drawer, so only
        // the two without a tile remain.
        server.standIn.setKey("config/05-Menue.json", "HideDashboardFeatures", true);
        DashboardActivity dashboard = AppStart.startApp();

        assertEquals("Willkommen", ((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle().toString());
        Menu drawer = ((NavigationView) dashboard.findViewById(R.id.navigation)).getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++) {
            items.add(drawer.getItem(i).getTitle().toString());
        }
        // first-level modules with a Title but no dashboard tile
        assertEquals(Arrays.asList("Einstellungen", "Referenten"), items);
        DrawerLayout drawerLayout = (DrawerLayout) dashboard.findViewById(R.id.drawer_layout);
        // With the menu module present, the drawer can be opened.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(Gravity.LEFT));

        // The item with id 0 is expected to be the settings entry, as the intent checked below
        // shows. Its caller feature name is Settings, not its shown title.
        drawer.performIdentifierAction(0, 0);
        Intent opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Settings", opened.getStringExtra("CALLER_FEATURENAME"));
    }

    @Test
    public void withoutTheSlideInMenuModuleTheDrawerIsLocked() {
        // Deleting 05-Menue.json from the server's data removes the slide-in menu module. The
        // delete must succeed, or the test would run with the menu still present.
        assertTrue(new File(server.standIn.dataDir, "config/05-Menue.json").delete());
        DashboardActivity dashboard = AppStart.startApp();

        DrawerLayout drawerLayout = (DrawerLayout) dashboard.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(Gravity.LEFT));
        assertFalse(drawerLayout.isDrawerOpen(Gravity.LEFT));
        // With DISPLAY_HOME_AS_UP cleared, the action bar shows no home button.
        assertEquals(0, (dashboard.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP));
    }

    /**
     * Each message gets its own id so the cache keeps all of them. The tests count them as unread
     * messages from partner 2001.
     */
    private static ChatMessage unread(int id) {
        ChatMessage message = new ChatMessage();
        message.setID(id);
        message.setPartnerId("2001");
        message.setMessage("Hallo " + id);
        message.setCreated(new Date());
        return message;
    }

    /**
     * Reads banner.json, deep-copies its first article so the original stays unchanged, and gives
     * the copy article number 3, the title Abgelaufen and a ValidUntil that has already passed.
     * The copy is appended and the file is written back as UTF-8.
     */
    private void addExpiredBannerArticle() throws IOException {
        Path file = new File(server.standIn.dataDir, "articles/banner.json").toPath();
        JsonObject banner = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject expired = banner.getAsJsonArray("articles").get(0).getAsJsonObject().deepCopy();
        expired.addProperty("ArticleNumber", "3");
        expired.addProperty("Title", "Abgelaufen");
        expired.addProperty("ValidUntil", "31.12.2020");
        banner.getAsJsonArray("articles").add(expired);
        Files.write(file, banner.toString().getBytes(StandardCharsets.UTF_8));
    }
}
