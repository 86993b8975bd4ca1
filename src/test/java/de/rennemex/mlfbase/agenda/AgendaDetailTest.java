/*
 * Robolectric tests of the agenda detail screens reached from AgendaActivity rows. The
 * presentation detail shows track, date, speakers, documents, a room link and calendar export; the
 * event detail shows its room. A further test checks how DetailsTextFields entries that hold null
 * are hidden. setUp loads the config and the track, room, contact and agenda modules, then opens
 * the agenda and keeps its list. Tests bind rows with AgendaActivityTest.row and follow each click
 * through StandIn.nextStartedActivity. AppRouter.getDetailActivity is checked for the same article
 * numbers the rows open, tying routing to the clicks.
 */
package de.rennemex.mlfbase.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.agenda.AgendaActivity;
import de.rennemex.mlfbase.features.agenda.AgendaEventDetailActivity;
import de.rennemex.mlfbase.features.agenda.AgendaPresentationDetailActivity;
import de.rennemex.mlfbase.features.agenda.AgendaRoomDetailActivity;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AppRouter;
import de.rennemex.mlfbase.utility.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The presentation, event and room details of the agenda. */
@RunWith(RobolectricTestRunner.class)
public class AgendaDetailTest {
    /**
     * GUID of the article behind row 1. The null test reuses it to build a detail intent without
     * clicking.
     */
    private static final String OPENING = "a9e1b7c0-0002-4c55-8a31-000000000002";
    private StandIn standIn;
    private RecyclerView list;

    @Before
    public void setUp() {
        standIn = StandIn.start();
        standIn.loadConfig();
        StandIn.loadModule(Feature.Tracks, "Themen");
        StandIn.loadModule(Feature.Rooms, "Orte");
        StandIn.loadModule(Feature.Contacts, "Referenten");
        StandIn.loadModule(Feature.Agenda, "Programm");
        // The agenda's first day, as nothing runs today: 101 (no details), 102, 103, 104.
        list = StandIn.open(AgendaActivity.class, StandIn.openTile("Programm"))
                .findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void presentationShowsTrackRoomSpeakersAndGoesToTheCalendar() throws Exception {
        // The router's choice for article 102 must match the activity that the row click below
        // starts.
        assertEquals(AgendaPresentationDetailActivity.class, AppRouter.getDetailActivity(Feature.Agenda, "Programm", "102").getClass());
        AgendaActivityTest.row(list, 1).findViewById(R.id.presentation_container).performClick();
        Intent intent = StandIn.nextStartedActivity();
        assertEquals(AgendaPresentationDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(OPENING, intent.getStringExtra("ARTICLEGUID"));
        AgendaPresentationDetailActivity detail = StandIn.open(AgendaPresentationDetailActivity.class, intent);

        assertEquals("Eröffnung: Frische im Markt", StandIn.text(detail, R.id.textMaintitle));
        assertEquals("Frische & Sortiment", StandIn.text(detail, R.id.textViewTrack));
        assertEquals("13.05.2025", StandIn.text(detail, R.id.textViewDate));
        assertEquals("09:00 - 10:00", StandIn.text(detail, R.id.textViewDateTime));
        // The presentation has one speaker, so the second speaker view is GONE rather than empty.
        assertEquals("Anna Becker", StandIn.text(detail.findViewById(R.id.speaker1), R.id.mainText));
        assertEquals(View.GONE, detail.findViewById(R.id.speaker2).getVisibility());
        assertEquals("Lageplan", StandIn.text(detail.findViewById(R.id.document2), R.id.mainText));

        // A speaker click opens contact details, with the contacts module "Referenten" as caller
        // and the contact's GUID.
        detail.findViewById(R.id.speaker1).performClick();
        Intent speaker = StandIn.nextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), speaker.getComponent().getClassName());
        assertEquals("Referenten", speaker.getStringExtra("CALLER_FEATURENAME"));
        assertEquals("3e8a9b30-0001-4a00-b700-000000000001", speaker.getStringExtra("ARTICLEGUID"));

        // The room's text is in the first of its two DetailsTextFields.
        assertEquals("Saal Elbe", StandIn.text(detail, R.id.textView2));
        // The room click routes through the rooms module, so the caller is "Orte", not "Programm".
        detail.findViewById(R.id.room_container).performClick();
        Intent room = StandIn.nextStartedActivity();
        assertEquals("Orte", room.getStringExtra("CALLER_FEATURENAME"));
        AgendaRoomDetailActivity roomDetail = StandIn.open(AgendaRoomDetailActivity.class, room);
        assertEquals("Saal Elbe", StandIn.text(roomDetail, R.id.textMaintitle));
        assertEquals("Erdgeschoss, links vom Foyer.", StandIn.text(roomDetail, R.id.textView));

        Menu menu = StandIn.menu(detail);
        MenuItem calendar = menu.findItem(R.id.action_calendar);
        assertEquals("In den Kalender", calendar.getTitle());
        // The calendar action first shows a dialog. Only its positive button leads on, and idle
        // runs the posted work before the edit intent can be read.
        detail.onOptionsItemSelected(calendar);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        Intent edit = StandIn.nextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, edit.getData());
        // The expected begin time is parsed with the same AgendaUtils format in the default zone,
        // so the comparison does not depend on the machine's zone.
        assertEquals(AgendaUtils.DDMMYYYY_HHMM.parse("13.05.2025 09:00").getTime(), edit.getLongExtra("beginTime", 0));
        assertEquals("Eröffnung: Frische im Markt", edit.getStringExtra("title"));
    }

    @Test
    public void detailTextFieldsHoldingNullAreLeftOut() {
        // Edits the cached agenda JSON as text. The first replacement turns one text field into
        // null; the second shortens the lunch text and adds "Hinweis" holding null. The DAO update
        // then stores it so the detail screens read the changed value.
        CacheModel agenda = CacheUtil.findCacheModel("Programm", "Agenda");
        agenda.setValue(agenda.getValue().replace("\"Im Anschluss Fragerunde.\"", "null")
                .replace("\"Im Bistro gibt es Suppe, Salate und Kaffee.\"", "\"Im Bistro.\", \"Hinweis\": null"));
        App.getInstance().getDaoSession().getCacheModelDao().update(agenda);
        Intent intent = new Intent(StandIn.app(), AgendaPresentationDetailActivity.class);
        intent.putExtra("CALLER_FEATURENAME", "Programm");
        intent.putExtra("ARTICLEGUID", OPENING);
        // A field holding null adds nothing, so only the description remains, with no "null" text
        // and no separator.
        assertEquals("Wie Obst und Gemüse täglich frisch in den Markt kommen.", StandIn.text(StandIn.open(AgendaPresentationDetailActivity.class, intent), R.id.textView));
        Intent lunch = new Intent(intent).setClass(StandIn.app(), AgendaEventDetailActivity.class).putExtra("ARTICLEGUID", "a9e1b7c0-0004-4c55-8a31-000000000004");
        assertEquals("Im Bistro.", StandIn.text(StandIn.open(AgendaEventDetailActivity.class, lunch), R.id.textView));

        // A single field, which holds null.
        standIn.setKey("config/20-Agenda.json", "DetailsTextFields", "Hinweis");
        standIn.loadConfig();
        assertEquals(View.GONE, StandIn.open(AgendaPresentationDetailActivity.class, intent).findViewById(R.id.textView).getVisibility());
        assertEquals(View.GONE, StandIn.open(AgendaEventDetailActivity.class, lunch).findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void eventShowsItsRoomWhoseDetailsAreInTheSecondTextField() {
        // Article 104 routes to the event detail, not the presentation detail.
        assertEquals(AgendaEventDetailActivity.class, AppRouter.getDetailActivity(Feature.Agenda, "Programm", "104").getClass());
        // Row 0 is 101, which has details disabled, so the click starts nothing.
        AgendaActivityTest.row(list, 0).findViewById(R.id.event_container).performClick();
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());

        AgendaActivityTest.row(list, 3).findViewById(R.id.event_container).performClick();
        Intent intent = StandIn.nextStartedActivity();
        AgendaEventDetailActivity detail = StandIn.open(AgendaEventDetailActivity.class, intent);
        assertEquals("Mittagspause", StandIn.text(detail, R.id.textMaintitle));
        // The event shows only its start time, unlike the presentation's range "09:00 - 10:00".
        assertEquals("12:00", StandIn.text(detail, R.id.textViewDateTime));
        assertTrue(StandIn.text(detail, R.id.textView).startsWith("Im Bistro gibt es"));
        // The room name shows in textView2; its details come from the second configured text
        // field.
        assertEquals("Raum Weser", StandIn.text(detail, R.id.textView2));

        detail.findViewById(R.id.room_container).performClick();
        Intent room = StandIn.nextStartedActivity();
        assertEquals(AgendaRoomDetailActivity.class.getName(), room.getComponent().getClassName());
        // The event's room opens by its GUID from the rooms module.
        assertEquals("5c3f6a20-0002-4b00-8d00-000000000002", room.getStringExtra("ARTICLEGUID"));
    }
}
