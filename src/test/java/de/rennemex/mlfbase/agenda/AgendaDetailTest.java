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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 5, job 2: the presentation, event and room details of the agenda. */
@RunWith(RobolectricTestRunner.class)
public class AgendaDetailTest {
    private static final String OPENING = "a9e1b7c0-0002-4c55-8a31-000000000002";
    private StandIn standIn;
    private RecyclerView list;

    @Before
    public void setUp() {
        standIn = StandIn.start();
        standIn.loadConfig();
        Screens.loadModule(Feature.Tracks, "Themen");
        Screens.loadModule(Feature.Rooms, "Orte");
        Screens.loadModule(Feature.Contacts, "Referenten");
        Screens.loadModule(Feature.Agenda, "Programm");
        // The agenda's first day, as nothing runs today: 101 (no details), 102, 103, 104.
        list = Screens.open(AgendaActivity.class, Screens.openTile("Programm"))
                .findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() {
        Screens.close();
        standIn.stop();
    }

    @Test
    public void presentationShowsTrackRoomSpeakersAndGoesToTheCalendar() throws Exception {
        assertEquals(AgendaPresentationDetailActivity.class, AppRouter.getDetailActivity(Feature.Agenda, "Programm", "102").getClass());
        AgendaActivityTest.row(list, 1).findViewById(R.id.presentation_container).performClick();
        Intent intent = Screens.nextStartedActivity();
        assertEquals(AgendaPresentationDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(OPENING, intent.getStringExtra("ARTICLEGUID"));
        AgendaPresentationDetailActivity detail = Screens.open(AgendaPresentationDetailActivity.class, intent);

        assertEquals("Eröffnung: Frische im Markt", Screens.text(detail, R.id.textMaintitle));
        assertEquals("Frische & Sortiment", Screens.text(detail, R.id.textViewTrack));
        assertEquals("13.05.2025", Screens.text(detail, R.id.textViewDate));
        assertEquals("09:00 - 10:00", Screens.text(detail, R.id.textViewDateTime));
        assertEquals("Anna Becker", Screens.text(detail.findViewById(R.id.speaker1), R.id.mainText));
        assertEquals(View.GONE, detail.findViewById(R.id.speaker2).getVisibility());
        assertEquals("Lageplan", Screens.text(detail.findViewById(R.id.document2), R.id.mainText));

        detail.findViewById(R.id.speaker1).performClick();
        Intent speaker = Screens.nextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), speaker.getComponent().getClassName());
        assertEquals("Referenten", speaker.getStringExtra("CALLER_FEATURENAME"));
        assertEquals("3e8a9b30-0001-4a00-b700-000000000001", speaker.getStringExtra("ARTICLEGUID"));

        // The room's text is in the first of its two DetailsTextFields.
        assertEquals("Saal Elbe", Screens.text(detail, R.id.textView2));
        detail.findViewById(R.id.room_container).performClick();
        Intent room = Screens.nextStartedActivity();
        assertEquals("Orte", room.getStringExtra("CALLER_FEATURENAME"));
        AgendaRoomDetailActivity roomDetail = Screens.open(AgendaRoomDetailActivity.class, room);
        assertEquals("Saal Elbe", Screens.text(roomDetail, R.id.textMaintitle));
        assertEquals("Erdgeschoss, links vom Foyer.", Screens.text(roomDetail, R.id.textView));

        Menu menu = Screens.menu(detail);
        MenuItem calendar = menu.findItem(R.id.action_calendar);
        assertEquals("In den Kalender", calendar.getTitle());
        detail.onOptionsItemSelected(calendar);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent edit = Screens.nextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, edit.getData());
        assertEquals(AgendaUtils.DDMMYYYY_HHMM.parse("13.05.2025 09:00").getTime(), edit.getLongExtra("beginTime", 0));
        assertEquals("Eröffnung: Frische im Markt", edit.getStringExtra("title"));
    }

    @Test
    public void eventShowsItsRoomWhoseDetailsAreInTheSecondTextField() {
        assertEquals(AgendaEventDetailActivity.class, AppRouter.getDetailActivity(Feature.Agenda, "Programm", "104").getClass());
        AgendaActivityTest.row(list, 0).findViewById(R.id.event_container).performClick();
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());

        AgendaActivityTest.row(list, 3).findViewById(R.id.event_container).performClick();
        Intent intent = Screens.nextStartedActivity();
        AgendaEventDetailActivity detail = Screens.open(AgendaEventDetailActivity.class, intent);
        assertEquals("Mittagspause", Screens.text(detail, R.id.textMaintitle));
        assertEquals("12:00", Screens.text(detail, R.id.textViewDateTime));
        assertTrue(Screens.text(detail, R.id.textView).startsWith("Im Bistro gibt es"));
        assertEquals("Raum Weser", Screens.text(detail, R.id.textView2));

        detail.findViewById(R.id.room_container).performClick();
        Intent room = Screens.nextStartedActivity();
        assertEquals(AgendaRoomDetailActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("5c3f6a20-0002-4b00-8d00-000000000002", room.getStringExtra("ARTICLEGUID"));
    }
}
