/*
 * Drives the events feature under Robolectric against the StandIn server. setUp loads the config
 * and the Branches module "Filialen" before every test, and tearDown stops the server. The first
 * test follows the full path: home tile, data service load, list, tapped row, then every menu
 * action of the detail. The other tests rewrite the copied articles/veranstaltungen.json or a
 * config key and load the Events module directly. They then open a detail by position, so the
 * detail must cope with an unknown branch, an empty mail subject or fields holding JSON null.
 */
package de.rennemex.mlfbase.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.events.EventsActivity;
import de.rennemex.mlfbase.features.events.EventsDetailActivity;
import de.rennemex.mlfbase.types.Feature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

/** The events list, an event's detail and its menu. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = StandIn.start();
        standIn.loadConfig();
        // The market menu item resolves an event's branch against this module. That is why it is
        // loaded before any event screen opens.
        StandIn.loadModule(Feature.Branches, "Filialen");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void listOpensTheDetailOfTheTappedEventWhoseMenuActs() throws Exception {
        Intent intent = StandIn.openTile("Veranstaltungen");
        assertEquals(EventsActivity.class.getName(), intent.getComponent().getClassName());
        EventsActivity events = StandIn.open(EventsActivity.class, intent);
        // The list gets its data through a started service. Running that service here with the
        // Events feature fills the list, so the adapter must be awaited next rather than read at
        // once.
        StandIn.runService(shadowOf(events).getNextStartedService(), Feature.Events, "Veranstaltungen");
        ListView list = events.findViewById(R.id.listView);
        StandIn.awaitMain(() -> list.getAdapter() != null);
        assertEquals("Aktionen in Ihrem Markt", StandIn.text(events, R.id.eventsTitle));
        assertEquals(3, list.getAdapter().getCount());

        // Position 1 is the second of the three events. Building its view with a null convertView
        // gives a fresh row whose click goes through the adapter's listener.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Kochkurs: Spargel", StandIn.text(row, R.id.mainText));
        row.performClick();
        Intent detailIntent = StandIn.nextStartedActivity();
        // The detail is told which event to show by list position in SELECTEDINDEX, not by guid.
        // The later tests reuse this extra to open events without the list.
        assertEquals(1, detailIntent.getIntExtra("SELECTEDINDEX", -1));
        EventsDetailActivity detail = StandIn.open(EventsDetailActivity.class, detailIntent);
        assertEquals("Kochkurs: Spargel", StandIn.text(detail, R.id.textMaintitle));
        assertTrue(StandIn.text(detail, R.id.textView).contains("Kochstudio im Obergeschoss"));

        Menu menu = StandIn.menu(detail);
        // The first event does show a sign-up item (see the last test), so visibility follows each
        // event's own data.
        assertFalse(menu.findItem(R.id.action_signup).isVisible());
        assertEquals("Zum Markt", menu.findItem(R.id.action_market).getTitle());

        // Menu actions are invoked through onOptionsItemSelected, the same callback a tap in the
        // action bar reaches.
        detail.onOptionsItemSelected(menu.findItem(R.id.action_market));
        Intent market = StandIn.nextStartedActivity();
        assertEquals(BranchesDetailActivity.class.getName(), market.getComponent().getClassName());
        // The branch detail is opened under the name of the branches module loaded in setUp.
        // ARTICLEGUID names the branch article the event's Filiale field refers to.
        assertEquals("Filialen", market.getStringExtra("CALLER_FEATURENAME"));
        assertEquals("f1a10000-0002-4c2a-8d10-000000000002", market.getStringExtra("ARTICLEGUID"));

        detail.onOptionsItemSelected(menu.findItem(R.id.action_share));
        // Sharing starts a chooser, and the mail intent sits inside the chooser's EXTRA_INTENT. It
        // is unpacked before its type and extras are checked.
        Intent mail = StandIn.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Kochkurs: Spargel", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Kochstudio im Obergeschoss"));

        // The calendar action first shows a confirmation dialog. The ACTION_EDIT intent is only
        // started after its positive button is pressed and the main looper has idled.
        detail.onOptionsItemSelected(menu.findItem(R.id.action_calendar));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        Intent calendar = StandIn.nextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // The expected begin time is parsed in the JVM's default time zone. The assertion
        // therefore holds only if the app reads the event's start in that same zone.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").parse("05.06.2025 18:00").getTime(), calendar.getLongExtra("beginTime", 0));
    }

    @Test
    public void anUnknownMarketAndAnEmptyMailSubjectAreLeftOut() throws Exception {
        // dataDir holds the data copy the server delivers, so editing its JSON changes only this
        // test's data.
        Path file = standIn.dataDir.toPath().resolve("articles/veranstaltungen.json");
        // Plain text replacement needs the exact spacing "Filiale": "2". If the file's formatting
        // differs, nothing is replaced and the test runs on unchanged data.
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("\"Filiale\": \"2\"", "\"Filiale\": \"9\"")
                .getBytes(StandardCharsets.UTF_8));
        standIn.setKey("config/30-Veranstaltungen.json", "MailSubject", "");
        // The config is loaded again, after setUp's load, so that the empty MailSubject is in
        // effect before the module and the detail are loaded.
        standIn.loadConfig();
        StandIn.loadModule(Feature.Events, "Veranstaltungen");
        Intent intent = new Intent(StandIn.app(), EventsDetailActivity.class).putExtra("CALLER_FEATURENAME", "Veranstaltungen");
        // Position 1 is the second event, whose branch reference was just rewritten.
        EventsDetailActivity second = StandIn.open(EventsDetailActivity.class, intent.putExtra("SELECTEDINDEX", 1));
        Menu menu = StandIn.menu(second);
        second.onOptionsItemSelected(menu.findItem(R.id.action_market));
        // With a branch the loaded data does not contain, the market action must start nothing.
        // getNextStartedActivity returns null when no activity was started.
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());
        second.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Intent mail = StandIn.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // An empty MailSubject gives an empty subject rather than the event title seen in the
        // first test.
        assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Kochstudio im Obergeschoss"));
    }

    @Test
    public void fieldsHoldingNullAreLeftOut() throws Exception {
        Path file = standIn.dataDir.toPath().resolve("articles/veranstaltungen.json");
        // Every "Weinprobe" string value becomes null and is followed by Anmeldung and Filiale
        // keys set to null. The "Weinabteilung" value also becomes null, so several fields of one
        // event are JSON null at once.
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
                .replace("\"Weinprobe\"", "null, \"Anmeldung\": null, \"Filiale\": null").replace("\"Weinabteilung\"", "null")
                .getBytes(StandardCharsets.UTF_8));
        StandIn.loadModule(Feature.Events, "Veranstaltungen");
        Intent intent = new Intent(StandIn.app(), EventsDetailActivity.class).putExtra("CALLER_FEATURENAME", "Veranstaltungen");
        EventsDetailActivity third = StandIn.open(EventsDetailActivity.class, intent.putExtra("SELECTEDINDEX", 2));
        // Only the description survives. trim allows for separators left around the fields that
        // were dropped.
        assertEquals("Sommerweine aus Rheinhessen.", StandIn.text(third, R.id.textView).trim());
        Menu menu = StandIn.menu(third);
        // Anmeldung is null here, so the sign-up item stays hidden.
        assertFalse(menu.findItem(R.id.action_signup).isVisible());
        third.onOptionsItemSelected(menu.findItem(R.id.action_market));
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());
        third.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Intent mail = StandIn.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Sommerweine aus Rheinhessen."));

        // DetailsTextFields chooses which fields form the body and in what order. With Ort and
        // Beschreibung the body is still just the description.
        standIn.setKey("config/30-Veranstaltungen.json", "DetailsTextFields", "Ort,Beschreibung");
        standIn.loadConfig();
        // The same intent is reopened so that the reloaded config applies when the screen is
        // created.
        assertEquals("Sommerweine aus Rheinhessen.", StandIn.text(StandIn.open(EventsDetailActivity.class, intent), R.id.textView).trim());
        standIn.setKey("config/30-Veranstaltungen.json", "DetailsTextFields", "Ort");
        standIn.loadConfig();
        // With only Ort listed, the body must be exactly empty, untrimmed, so not even a separator
        // may be written for a null field.
        assertEquals("", StandIn.text(StandIn.open(EventsDetailActivity.class, intent), R.id.textView));
    }

    @Test
    public void signUpOpensTheEventsPageAndAnEventWithoutEndHasNoCalendar() {
        // The list is bypassed: the module is loaded directly and the detail is opened without
        // SELECTEDINDEX. The assertions that follow expect the first event in that case.
        StandIn.loadModule(Feature.Events, "Veranstaltungen");
        Intent intent = new Intent(StandIn.app(), EventsDetailActivity.class);
        intent.putExtra("CALLER_FEATURENAME", "Veranstaltungen");
        EventsDetailActivity first = StandIn.open(EventsDetailActivity.class, intent);
        Menu menu = StandIn.menu(first);
        assertEquals("Anmelden", menu.findItem(R.id.action_signup).getTitle());
        first.onOptionsItemSelected(menu.findItem(R.id.action_signup));
        Intent page = StandIn.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The sign-up page is an ACTION_VIEW on a URL under the server's base URL. The whole
        // string is compared, so any change in how the path is joined fails the test.
        assertEquals(standIn.baseUrl() + "/anmeldung/hoffest", page.getDataString());

        // Adding the extra to the same intent keeps CALLER_FEATURENAME. Position 2 is the third
        // event, which has no end, so the calendar item is hidden, and the market item is hidden
        // too.
        intent.putExtra("SELECTEDINDEX", 2);
        EventsDetailActivity third = StandIn.open(EventsDetailActivity.class, intent);
        menu = StandIn.menu(third);
        assertFalse(menu.findItem(R.id.action_calendar).isVisible());
        assertFalse(menu.findItem(R.id.action_market).isVisible());
    }
}
