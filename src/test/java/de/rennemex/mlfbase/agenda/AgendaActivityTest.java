/*
 * Robolectric tests of AgendaActivity: opening the "Programm" tile, loading the agenda through the
 * service the activity starts, and the calendar strip of enabled days. They also cover day
 * changes, the favourites filter, the "now" action and how AgendaListAdapter binds rows. setUp
 * writes agenda data around the current day and loads the config plus the track, room and contact
 * modules that rows draw their names from. It also switches off the favourites filter, which lives
 * in the AgendaFavoritesState singleton and would otherwise carry over from a previous test. Each
 * test either preloads the agenda module or runs the started service itself and then waits on the
 * main thread for the adapter.
 */
package de.rennemex.mlfbase.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.agenda.AgendaActivity;
import de.rennemex.mlfbase.features.agenda.CalendarView;
import de.rennemex.mlfbase.features.agenda.adapter.AgendaListAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.prefs.AgendaFavoritePref;
import de.rennemex.mlfbase.utility.prefs.AgendaFavoritesState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The agenda's day with the calendar strip, day change, "now" and favourites. */
@RunWith(RobolectricTestRunner.class)
public class AgendaActivityTest {
    /**
     * A fresh instance per test; its dataDir lets the last test rewrite the agenda file before
     * loading it.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws IOException {
        standIn = StandIn.start();
        // Dates come from Screens.day offsets, so the assertions hold whatever day the tests run
        // on.
        Screens.agendaAroundToday(standIn);
        standIn.loadConfig();
        StandIn.loadModule(Feature.Tracks, "Themen");
        StandIn.loadModule(Feature.Rooms, "Orte");
        StandIn.loadModule(Feature.Contacts, "Referenten");
        // Resets the shared favourites flag so that each test starts with the full list.
        AgendaFavoritesState.getInstance().edit().setShowFavorites(false).apply();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void firstVisitLoadsTheAgendaAndFillsTheCalendar() {
        Intent intent = StandIn.openTile("Programm");
        assertEquals(AgendaActivity.class.getName(), intent.getComponent().getClassName());
        AgendaActivity activity = StandIn.open(AgendaActivity.class, intent);
        // No agenda is cached yet, so the activity starts a load service named by module name and
        // type instead of filling the list.
        Intent load = shadowOf(activity).getNextStartedService();
        assertEquals("Programm", load.getStringExtra("MODULENAME"));
        assertEquals("Agenda", load.getStringExtra("MODULETYPE"));

        // The service is run by hand, and the list is filled asynchronously. awaitMain therefore
        // polls until an adapter is set; reading the list earlier would find it null.
        StandIn.runService(load, Feature.Agenda, "Programm");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StandIn.awaitMain(() -> list.getAdapter() != null);

        // The strip of a three-day agenda: five days, the agenda's from the second on.
        CalendarView calendar = activity.findViewById(R.id.activity_calendar_container);
        // Today is selected; days −1 to 1 are enabled, while −2 and 2 are shown but not enabled.
        assertEquals(Screens.day(0), calendar.getSelectedDate());
        assertFalse(calendar.findViewWithTag(Screens.day(-2)).isEnabled());
        assertTrue(calendar.findViewWithTag(Screens.day(-1)).isEnabled());
        assertTrue(calendar.findViewWithTag(Screens.day(1)).isEnabled());
        assertFalse(calendar.findViewWithTag(Screens.day(2)).isEnabled());
        // Four entries today. Speaker and room come from the Referenten and Orte modules loaded in
        // setUp.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Obst und Gemüse richtig lagern", StandIn.text(row(list, 0), R.id.presentation_title));
        assertEquals("Petra Hoffmann", StandIn.text(row(list, 0), R.id.presentation_speaker));
        assertEquals("Saal Elbe", StandIn.text(row(list, 0), R.id.presentation_room));
    }

    @Test
    public void dayChangeFavouritesAndNow() {
        // Preloading the module means the list is ready as soon as the activity opens, with no
        // service run.
        StandIn.loadModule(Feature.Agenda, "Programm");
        AgendaActivity activity = StandIn.open(AgendaActivity.class, StandIn.openTile("Programm"));
        Menu menu = StandIn.menu(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        CalendarView calendar = activity.findViewById(R.id.activity_calendar_container);
        // "Now" is offered because the agenda covers today.
        assertTrue(menu.findItem(R.id.action_now).isVisible());

        calendar.findViewWithTag(Screens.day(1)).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Kundenbindung mit der App", StandIn.text(row(list, 0), R.id.presentation_title));

        calendar.findViewWithTag(Screens.day(0)).performClick();
        // Favouriting the first row of today stores the key "201FT2025" in AgendaFavoritePref.
        row(list, 0).findViewById(R.id.favorite).performClick();
        assertTrue(new AgendaFavoritePref().getFavorites().contains("201FT2025"));

        // Toggling sets the shared state, and the menu title switches to "Alle", the way back to
        // the full list.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_favorites));
        assertTrue(AgendaFavoritesState.getInstance().shouldShowFavorites());
        assertEquals("Alle", menu.findItem(R.id.action_favorites).getTitle());
        // The favourite and, as configured, the lunch break.
        assertEquals(2, list.getAdapter().getItemCount());

        // From yesterday, "now" brings the selection back to today. The strip and list are looked
        // up again after the action rather than reusing the earlier references.
        calendar.findViewWithTag(Screens.day(-1)).performClick();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_now));
        CalendarView rebuilt = activity.findViewById(R.id.activity_calendar_container);
        assertEquals(Screens.day(0), rebuilt.getSelectedDate());
        // The favourites filter is still on after "now", so today still shows two entries.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void theMenuWorksWhileTheAgendaLoads() {
        // Nothing is loaded yet, so both menu actions run against an activity without data and
        // must not fail. The filter they set must apply once the data arrives.
        AgendaActivity activity = StandIn.open(AgendaActivity.class, StandIn.openTile("Programm"));
        Menu menu = StandIn.menu(activity);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_favorites));
        assertTrue(AgendaFavoritesState.getInstance().shouldShowFavorites());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_now));

        StandIn.runService(shadowOf(activity).getNextStartedService(), Feature.Agenda, "Programm");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        StandIn.awaitMain(() -> list.getAdapter() != null);
        // No favourites yet: only the lunch break.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnNowAndSpeaker() throws Exception {
        // 201 runs all day today; 202's speaker is none of the contacts.
        Path file = standIn.dataDir.toPath().resolve("articles/agenda.json");
        String today = Screens.day(0);
        // The JSON is edited as text in the data file before loadModule reads it, so the cached
        // agenda holds the changed times and speaker.
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(today + " 09:00", today + " 00:00")
                .replace(today + " 10:00", today + " 23:59").replace("\"Referenten\": \"S2\",", "\"Referenten\": \"S9\",")
                .getBytes(StandardCharsets.UTF_8));
        StandIn.loadModule(Feature.Agenda, "Programm");
        RecyclerView list = StandIn.open(AgendaActivity.class, StandIn.openTile("Programm")).findViewById(R.id.recyclerView);

        // The adapter is built for yesterday and then switched with updateDate, so the test also
        // covers a date change on an existing adapter.
        AgendaListAdapter adapter = new AgendaListAdapter("Programm", Screens.day(-1));
        adapter.updateDate(today);
        // One holder of view type 1 is bound to row 0 and then row 1. Row 1 must clear "Jetzt" and
        // the speaker, or it would still show row 0's values.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Jetzt", StandIn.text(holder.itemView, R.id.now_area));
        assertEquals("Petra Hoffmann", StandIn.text(holder.itemView, R.id.presentation_speaker));
        adapter.bindViewHolder(holder, 1);
        assertEquals("Workshop Kassensysteme", StandIn.text(holder.itemView, R.id.presentation_title));
        assertEquals("", StandIn.text(holder.itemView, R.id.now_area));
        assertEquals("", StandIn.text(holder.itemView, R.id.presentation_speaker));
    }

    /** The row of a position, as the list binds it. */
    static android.view.View row(RecyclerView list, int position) {
        // Creates a holder of the position's view type and binds it outside the RecyclerView's
        // layout, so any position can be read or clicked. Each call builds a new view that carries
        // the adapter's click handling.
        AgendaListAdapter adapter = (AgendaListAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
