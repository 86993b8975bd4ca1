/*
 * Robolectric tests of the agenda's rules, run without the activity. They cover
 * AgendaUtils.mapJsonToItems with the configured field names and its ordering with and without
 * ListSortField, and the favourites filter in AgendaListAdapter. They also cover list positions
 * and calendar-strip days around the current time, the AuthenticationEnabled key, and
 * CalendarUtils.getDate under a shifted default time zone. Tests that change config call setKey on
 * config/20-Agenda.json before loadConfig, because AgendaConfig reads the loaded config.
 */
package de.rennemex.mlfbase.agenda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.StandIn;
import de.rennemex.mlfbase.features.agenda.adapter.AgendaListAdapter;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CalendarUtils;
import de.rennemex.mlfbase.utility.config.AgendaConfig;
import de.rennemex.mlfbase.utility.prefs.AgendaFavoritePref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The rules the agenda rests on: mapping, sorting and filtering of its entries, and its dates. */
@RunWith(RobolectricTestRunner.class)
public class AgendaRulesTest {
    private StandIn standIn;

    @Before
    public void setUp() {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void entriesAreMappedFromTheConfiguredFieldsSortedAndInvalidOnesDropped() {
        standIn.loadConfig();
        JsonArray rows = JsonParser.parseString("["
                + "{'ArticleNumber':'3','Typ':'1','Beginn':'13.05.2025 11:00','Ende':'13.05.2025 12:00','Sortierung':'c','Titel':'Drei','Details':'Ja'},"
                + "{'ArticleNumber':'1','Typ':'2','Beginn':'13.05.2025 09:00','Ende':'13.05.2025 10:00','Sortierung':'a','Details':'nein'},"
                + "{'ArticleNumber':'x','Typ':'3','Beginn':'13.05.2025 09:00','Ende':'13.05.2025 10:00','Sortierung':'b'},"
                + "{'ArticleNumber':'y','Typ':'1','Beginn':'13.05.2025 09:00','Sortierung':'b'},"
                + "{'ArticleNumber':'z','Typ':'1','Beginn':'32.05.2025 09:00','Ende':'13.05.2025 10:00','Sortierung':'b'},"
                + "{'ArticleNumber':'2','Typ':'1','Beginn':'13.05.2025 10:00','Ende':'13.05.2025 11:00','Sortierung':'b'}]").getAsJsonArray();

        // Of six rows, three are dropped: "x" has Typ 3, "y" has no Ende and "z" starts on day 32.
        // The rest are sorted by Sortierung a, b, c into 1, 2, 3.
        List<AgendaItem> items = AgendaUtils.mapJsonToItems(rows, new AgendaConfig("Programm"));

        assertEquals(3, items.size());
        assertEquals("1", items.get(0).getArticleNumber());
        assertEquals("2", items.get(1).getArticleNumber());
        assertEquals("Drei", items.get(2).getListText());
        // Typ 2 is not a presentation. Details "nein" disables details, "Ja" enables them, and row
        // 2, which has no Details key, also ends up enabled.
        assertFalse(items.get(0).isPresentation());
        assertFalse(items.get(0).isDetailsEnabled());
        assertTrue(items.get(1).isDetailsEnabled());
        assertTrue(items.get(2).isDetailsEnabled());
        assertEquals("13.05.2025", items.get(2).getDateAsString());
        assertEquals("11:00", items.get(2).getStartTimeHHMM());
    }

    @Test
    public void withoutSortFieldEntriesGoInTimeOrder() {
        // An empty sort field makes Beginn decide, so 13.05 17:00 comes before 14.05 09:00.
        standIn.setKey("config/20-Agenda.json", "ListSortField", "");
        standIn.loadConfig();
        JsonArray rows = JsonParser.parseString("["
                + "{'ArticleNumber':'2','Typ':'1','Beginn':'14.05.2025 09:00','Ende':'14.05.2025 10:00'},"
                + "{'ArticleNumber':'1','Typ':'1','Beginn':'13.05.2025 17:00','Ende':'13.05.2025 18:00'}]").getAsJsonArray();

        List<AgendaItem> items = AgendaUtils.mapJsonToItems(rows, new AgendaConfig("Programm"));

        assertEquals(Arrays.asList("1", "2"), Arrays.asList(items.get(0).getArticleNumber(), items.get(1).getArticleNumber()));
    }

    @Test
    public void favouritesFilterKeepsEventsOnlyWhenConfigured() throws Exception {
        // With this key false, events such as the lunch break are dropped when favourites are
        // shown. With it on, AgendaActivityTest counts the lunch break among favourites.
        standIn.setKey("config/20-Agenda.json", "ListShowFavoritesWithEvents", false);
        standIn.loadConfig();
        StandIn.loadModule(Feature.Agenda, "Programm");
        new AgendaFavoritePref().addFavorite("202FT2025");
        AgendaListAdapter adapter = new AgendaListAdapter("Programm", "14.05.2025");

        // The stored key "202FT2025" matches article 202 together with the "FT2025" passed here.
        // Of the four entries on 14.05.2025 only that one remains, and turning the filter off
        // restores all four.
        adapter.showFavorites(true, "FT2025");
        assertEquals(1, adapter.getItemCount());
        assertEquals("202", adapter.getList().get(0).getArticleNumber());

        adapter.showFavorites(false, "FT2025");
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void positionsAndDaysAroundNow() {
        long minute = 60 * 1000;
        long now = AgendaUtils.getTimeStamp().getTime();
        List<AgendaItem> today = Arrays.asList(item(now - 2 * minute), item(now - minute), item(now + minute));
        // Starts at −2, −1 and +1 minutes give 1, the latest entry already begun. Only future
        // starts give 0, and an entry that ended two days ago gives −1.
        assertEquals(1, AgendaUtils.getFirstPositionForCurrentTime(today));
        assertEquals(0, AgendaUtils.getFirstPositionForCurrentTime(Arrays.asList(item(now + minute), item(now + 2 * minute))));
        assertEquals(-1, AgendaUtils.getFirstPositionForCurrentTime(Arrays.asList(item(now - 48 * 60 * minute))));

        Date day = new Date(now);
        // For offset 1 the strip starts two days before the given day.
        assertEquals(AgendaUtils.DDMMYYYY.format(AgendaUtils.addDays(day, -2)),
                AgendaUtils.DDMMYYYY.format(AgendaUtils.getFirstDisplayedDate(day, 1)));
        // A three-day agenda fills strip days 2 to 4, matching the five-day strip in
        // AgendaActivityTest.
        assertArrayEquals(new int[]{2, 3, 4}, AgendaUtils.getDisplayedEventDays(3));
        assertEquals("Mi", AgendaUtils.getWeekday("14.05.2025"));
    }

    @Test
    public void authenticationFlagIsReadFromItsOwnKey() {
        standIn.setKey("config/20-Agenda.json", "AuthenticationEnabled", true);
        standIn.loadConfig();

        assertTrue(new AgendaConfig("Programm").isAuthenticationEnabled());
    }

    @Test
    public void calendarDateIsAtTheGivenHourOfTheDay() {
        // The default zone is global, so it is saved here and restored in finally for the other
        // tests.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is afternoon now
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY))));
        try {
            // Calendar months start at zero, so 4 is May. The result is midnight although the
            // local clock reads afternoon.
            assertEquals("13.05.2025 00:00", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(CalendarUtils.getDate(2025, 4, 13)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static AgendaItem item(long start) {
        // The format has minute precision, so seconds are dropped, but whole-minute offsets keep
        // their order. Each item lasts 30 minutes.
        String begin = AgendaUtils.DDMMYYYY_HHMM.format(new Date(start));
        String end = AgendaUtils.DDMMYYYY_HHMM.format(new Date(start + 30 * 60 * 1000));
        return new AgendaItem("1", null, null, null, null, begin, end, null, null, null, null, null, null, null, null);
    }
}
