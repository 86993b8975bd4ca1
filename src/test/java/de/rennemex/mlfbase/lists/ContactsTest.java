/*
 * Checks the contacts feature end to end. This covers the intent of the dashboard tile, the list
 * filled by the data service that the screen starts, its sections, chat markers and search, and
 * the detail screen with its link and password dialog. setUp starts StandIn, loads the config and
 * clears the static chat config, and tearDown stops StandIn. The second test rewrites the served
 * contacts file before opening the screen, so three fields arrive as JSON null. The third opens
 * the detail before anything is cached and drives the adapter's filter directly.
 */
package de.rennemex.mlfbase.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.contacts.ContactsActivity;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.features.contacts.adapter.ContactsAdapter;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.utility.TextViewLinkHandler;
import de.rennemex.mlfbase.utility.chat.ChatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The contacts list from its dashboard tile and a contact's detail. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = StandIn.start();
        standIn.loadConfig();
        // The chat config of an earlier test's app would outlive it.
        ChatUtil.setChatConfig(null);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void contactsListInSectionsWithChatStateAndATapOpensTheDetail() {
        // openTile returns the intent the tile would start; the screen is built from it, and the
        // service it starts is run until the list has an adapter.
        Intent tile = StandIn.openTile("Ansprechpartner");
        assertEquals(ContactsActivity.class.getName(), tile.getComponent().getClassName());
        ContactsActivity screen = StandIn.open(ContactsActivity.class, tile);
        Lists.runStartedService(() -> Lists.list(screen).getAdapter() != null);

        assertEquals("Ansprechpartner", screen.getTitle().toString());
        assertEquals(Arrays.asList("Becker, Jonas", "Kaya, Selin", "Krüger, Tim", "Schulz, Anna"), Lists.mainTexts(screen));
        List<View> rows = Lists.rows(screen);
        // Only the first row of each initial letter carries a section header, so the second K row
        // has none.
        assertEquals("B", Lists.section(rows.get(0)));
        assertEquals("K", Lists.section(rows.get(1)));
        assertNull(Lists.section(rows.get(2)));
        assertEquals("Frischetheke", StandIn.text(rows.get(1), R.id.subText));
        // The chat module lists this contacts module; ChatAktiv "ja", "nein", "1", "true".
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.image2).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.image2).getVisibility());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.image2).getVisibility());
        // Section S maps to position 3, the fourth contact.
        assertEquals(3, ((SectionIndexer) Lists.list(screen).getAdapter()).getPositionForSection('S'));

        SearchView search = screen.findViewById(R.id.searchbar);
        // The search ignores case and also matches the function shown as subtext. Filtering is
        // asynchronous, hence waiting for the count.
        search.setQuery("FRISCHE", false);
        StandIn.awaitMain(() -> Lists.list(screen).getAdapter().getCount() == 1);
        assertEquals(Collections.singletonList("Kaya, Selin"), Lists.mainTexts(screen));
        search.setQuery("", false);
        // Clearing the query brings back all four contacts.
        StandIn.awaitMain(() -> Lists.list(screen).getAdapter().getCount() == 4);

        // The tapped row's article GUID and the feature name go to the detail as extras.
        Lists.rows(screen).get(0).performClick();
        Intent intent = StandIn.nextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c0a10000-0001-4c2a-8d10-000000000001", intent.getStringExtra("ARTICLEGUID"));
        assertEquals("Ansprechpartner", intent.getStringExtra("CALLER_FEATURENAME"));
        ContactsDetailActivity detail = StandIn.open(ContactsDetailActivity.class, intent);

        assertEquals("Becker, Jonas", StandIn.text(detail, R.id.textMaintitle));
        TextView text = detail.findViewById(R.id.textView);
        assertEquals("Obst & Gemüse\n040 1234561\nFragen Sie mich nach Saisonware.", text.getText().toString());
        // The detail text holds a URLSpan that points to the served page.
        String link = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL();
        assertEquals(standIn.baseUrl() + "/files/saisonkalender.html", link);

        ((TextViewLinkHandler) text.getMovementMethod()).onLinkClick(link);
        Intent page = StandIn.nextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("URL"));
        assertEquals("Ansprechpartner", page.getStringExtra("TITLE"));
    }

    @Test
    public void aContactWhoseNameFunctionAndPasswordAreNullIsListedFoundAndShown() throws Exception {
        // The served contacts file is edited before anything loads it, replacing a name, a
        // function and the password value with JSON null.
        Path file = standIn.dataDir.toPath().resolve("articles/ansprechpartner.json");
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("\"Krüger, Tim\"", "null")
                .replace("\"Getränke\"", "null").replace("\"eee043602e628d30c01b277a3e85a591\"", "null").getBytes(StandardCharsets.UTF_8));
        ContactsActivity screen = StandIn.open(ContactsActivity.class, StandIn.openTile("Ansprechpartner"));
        Lists.runStartedService(() -> Lists.list(screen).getAdapter() != null);
        // The contact with the null name is listed with empty text, and the other rows keep their
        // order.
        assertEquals(Arrays.asList("Becker, Jonas", "Kaya, Selin", "", "Schulz, Anna"), Lists.mainTexts(screen));

        ((SearchView) screen.findViewById(R.id.searchbar)).setQuery("Schulz", false);
        // Searching must still work with a null field in the list; exactly one match is expected.
        StandIn.awaitMain(() -> Lists.list(screen).getAdapter().getCount() == 1);
        ((SearchView) screen.findViewById(R.id.searchbar)).setQuery("", false);
        StandIn.awaitMain(() -> Lists.list(screen).getAdapter().getCount() == 4);

        // Row 2 is the contact with the nulled fields.
        Lists.rows(screen).get(2).performClick();
        ContactsDetailActivity detail = StandIn.open(ContactsDetailActivity.class, StandIn.nextStartedActivity());
        assertEquals("", StandIn.text(detail, R.id.textMaintitle));
        assertEquals("040 1234563\nLeergut und Kistenpfand.", StandIn.text(detail, R.id.textView).trim());
        // no password to log in with
        detail.onOptionsItemSelected(StandIn.menu(detail).findItem(R.id.action_contacs_menu));
        StandIn.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("demo");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals("Das Passwort ist falsch.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void eachSearchRunsOverAllContactsAndAnUnknownContactClosesItsDetail() {
        // Opened directly with a valid GUID, the detail finishes itself when no cached data holds
        // that contact.
        Intent intent = new Intent(StandIn.app(), ContactsDetailActivity.class);
        intent.putExtra("ARTICLEGUID", "c0a10000-0001-4c2a-8d10-000000000001");
        intent.putExtra("CALLER_FEATURENAME", "Ansprechpartner");
        // nothing cached yet
        assertTrue(StandIn.open(ContactsDetailActivity.class, intent).isFinishing());
        ContactsActivity screen = StandIn.open(ContactsActivity.class, StandIn.openTile("Ansprechpartner"));
        Lists.runStartedService(() -> Lists.list(screen).getAdapter() != null);
        // as when the result of a query lands after the next query has reset the list
        ContactsAdapter adapter = (ContactsAdapter) Lists.list(screen).getAdapter();
        // Each filter call replaces the previous query, and the list must end up showing the later
        // query's result.
        adapter.getFilter().filter("Kaya");
        StandIn.awaitMain(() -> adapter.getCount() == 1);
        adapter.getFilter().filter("Kr");
        // "Kr" matches nothing within the first query's single result, so this list shows that the
        // second filter started from all contacts.
        StandIn.awaitMain(() -> Lists.mainTexts(screen).equals(Collections.singletonList("Krüger, Tim")));

        // A GUID absent from the cached data also makes the detail finish.
        intent.putExtra("ARTICLEGUID", "c0a10000-0009-4c2a-8d10-000000000009");
        assertTrue(StandIn.open(ContactsDetailActivity.class, intent).isFinishing());
    }
}
