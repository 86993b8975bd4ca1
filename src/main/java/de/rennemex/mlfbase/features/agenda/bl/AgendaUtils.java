/*
 * Converts agenda JSON into sorted AgendaItem lists and answers date and time questions about them
 * for the agenda screens. Shared strict date formats parse and print the "dd.MM.yyyy" day strings
 * that items are grouped by. The day-strip helpers work as a pair: getFirstDisplayedDate picks the
 * first day shown and getDisplayedEventDays gives the 1-based positions of the event days counted
 * from it. Every "now" comes from getTimeStamp, which can be pinned to a configured test date and
 * time through string resources, so the current-event lookups can be tested against a fixed
 * moment.
 */
package de.rennemex.mlfbase.features.agenda.bl;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.AgendaConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgendaUtils {
    private static final String TAG = "AgendaUtils";

    /**
     * Non-lenient formats reject out-of-range fields such as day 32 or month 13 with a
     * ParseException instead of rolling them into the next month or year.
     */
    public final static SimpleDateFormat DDMMYYYY_HHMM =
            new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    public final static SimpleDateFormat YYYYMMDD =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public final static SimpleDateFormat DDMMYYYY =
            new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Month names and times always use the German locale, independently of the device locale.
     */
    public final static SimpleDateFormat MMMM =
            new SimpleDateFormat("MMMM", Locale.GERMANY);
    public final static SimpleDateFormat HHMM =
            new SimpleDateFormat("HH:mm", Locale.GERMANY);
    /**
     * Ordered to match Calendar.DAY_OF_WEEK, which is 1 for Sunday through 7 for Saturday in every
     * locale.
     */
    public final static List<String> WEEKDAYS =
            Arrays.asList("So", "Mo", "Di", "Mi", "Do", "Fr", "Sa");

    static {
        DDMMYYYY_HHMM.setLenient(false);
        YYYYMMDD.setLenient(false);
        DDMMYYYY.setLenient(false);
        MMMM.setLenient(false);
        HHMM.setLenient(false);
    }

    /**
     * Parses a "dd.MM.yyyy" string and maps DAY_OF_WEEK minus one into WEEKDAYS, so a Sunday gives
     * index 0, "So", and a Wednesday gives index 3, "Mi"; an unparsable date yields "".
     */
    public static String getWeekday(String date) {
        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(DDMMYYYY.parse(date));
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            return WEEKDAYS.get(weekDay - 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only the resource text "true", in any letter case, turns on test mode; any other value uses
     * the real current time.
     */
    public static Date getTimeStamp() {
        if (Boolean.parseBoolean(App.getInstance().getString(R.string.agenda_test_is_active))) {
            String testDate = App.getInstance().getString(R.string.agenda_test_date);
            String testTime = App.getInstance().getString(R.string.agenda_test_time);
            try {
                // Test date and time are joined with a space to fit "dd.MM.yyyy HH:mm"; if they
                // don't parse, the epoch (time 0) is returned rather than null.
                return DDMMYYYY_HHMM.parse(String.format("%s %s", testDate, testTime));
            } catch (ParseException e) {
                e.printStackTrace();
                return new Date(0L);
            }
        }
        return new Date();
    }

    public static List<AgendaItem> mapJsonToItems(JsonArray data, AgendaConfig config) {
        List<AgendaItem> items = new ArrayList<>();
        // An element that fails to map is skipped; the others are kept and sorted.
        for (JsonElement el : data) {
            try {
                // The cast throws for array or primitive elements; that exception and any thrown
                // during mapping land in the catch, so only that element is dropped.
                AgendaItem item = fillAgendaItem((JsonObject) el, config);
                if (item.isValid()) {
                    items.add(item);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
        // Sorted ascending by each item's sort value; the position lookups below scan this order
        // and treat later indices as later events.
        Collections.sort(items, (item1, item2) -> item1.getSortValue().compareTo(item2.getSortValue()));
        return items;
    }

    /**
     * Unlike mapJsonToItems, this does not check isValid; it returns null only when mapping
     * throws.
     */
    public static AgendaItem mapJsonToItem(JsonObject item, AgendaConfig config) {
        try {
            return fillAgendaItem(item, config);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

    private static AgendaItem fillAgendaItem(JsonObject el, AgendaConfig config) {
        // Arguments are positional and must follow the AgendaItem constructor's parameter order.
        // ArticleGuid and ArticleNumber use fixed keys; every other key comes from the config.
        return new AgendaItem(
                JsonUtils.getString(el, config.getTypeField()),
                JsonUtils.getString(el, config.getListText2Field()),
                JsonUtils.getString(el, config.getListText3Field()),
                JsonUtils.getString(el, config.getListTextField()),
                JsonUtils.getString(el, config.getRoomField()),
                JsonUtils.getString(el, config.getStartDateTimeField()),
                JsonUtils.getString(el, config.getEndDateTimeField()),
                JsonUtils.getString(el, config.getListEventText1Field()),
                JsonUtils.getString(el, config.getListEventText2Field()),
                JsonUtils.getString(el, config.getDetailsEnabledField()),
                JsonUtils.getString(el, config.getDetailsImageField()),
                JsonUtils.getString(el, config.getAskTheExpertField()),
                JsonUtils.getString(el, "ArticleGuid"),
                JsonUtils.getString(el, "ArticleNumber"),
                JsonUtils.getString(el, config.getListSortField()));
    }

    /**
     * Matching is exact string equality, so day must be written as the item's date string, e.g.
     * "dd.MM.yyyy"; input order is preserved.
     */
    public static List<AgendaItem> getItemsByDate(List<AgendaItem> items, String day) {
        List<AgendaItem> tmpList = new ArrayList<>();
        for (AgendaItem item : items) {
            if (item.getDateAsString().equals(day)) {
                tmpList.add(item);
            }
        }
        return tmpList;
    }

    public static int daysBetween(Date d1, Date d2) {
        // Integer division truncates toward zero, so 36 hours apart gives 1, and d2 earlier than
        // d1 gives a negative count.
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    public static Date addDays(Date d, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * Moves the start back so short events appear centered: a 1-day event starts the strip two
     * days earlier, 2- or 3-day events one day earlier, longer ones on the start day itself.
     */
    public static Date getFirstDisplayedDate(Date startEventDateTime, int eventDays) {
        switch (eventDays) {
            case 1:
                return AgendaUtils.addDays(startEventDateTime, -2);
            case 2:
            case 3:
                return AgendaUtils.addDays(startEventDateTime, -1);
            default:
                return startEventDateTime;
        }
    }

    /**
     * The positions are 1-based and counted from getFirstDisplayedDate: with 1 day the strip
     * starts two days early, so the event sits at 3; with 2 days at 2 and 3. For counts other than
     * 1 to 5 the array keeps its default zeros.
     */
    public static int[] getDisplayedEventDays(int eventDays) {
        int[] eventPositions = new int[eventDays];
        switch (eventDays) {
            case 5:
                eventPositions[0] = 1;
                eventPositions[1] = 2;
                eventPositions[2] = 3;
                eventPositions[3] = 4;
                eventPositions[4] = 5;
                break;
            case 4:
                eventPositions[0] = 1;
                eventPositions[1] = 2;
                eventPositions[2] = 3;
                eventPositions[3] = 4;
                break;
            case 3:
                eventPositions[0] = 2;
                eventPositions[1] = 3;
                eventPositions[2] = 4;
                break;
            case 2:
                eventPositions[0] = 2;
                eventPositions[1] = 3;
                break;
            case 1:
                eventPositions[0] = 3;
                break;
            default:
                break;
        }
        return eventPositions;
    }

    public static String getDetailsFormattedDate(AgendaItem item) {
        if (item != null) {
            // Only the start day is shown, as "dd.MM.yyyy".
            return DDMMYYYY.format(item.getStartTime());
        }
        return "";
    }

    public static String getDetailsFormattedTime(AgendaItem item, boolean showEndTime) {
        if (item != null) {
            if (showEndTime) {
                // With showEndTime the result is a 24-hour range such as "09:30 - 10:15";
                // otherwise only the start time.
                return String.format("%s - %s", HHMM.format(item.getStartTime()), HHMM.format(item.getEndTime()));
            }

            return HHMM.format(item.getStartTime());
        }
        return "";
    }

    public static String getEventDetailsFormattedTime( AgendaItem item) {
        if (item != null) {
            return HHMM.format(item.getStartTime());
        }
        return "";
    }

    public static int getFirstPositionCurrentEvent(List<AgendaItem> events) {
        // -1 means "no position": an empty list, or a list whose first item is not dated today by
        // getTimeStamp.
        if(CollectionUtils.isEmpty(events))
            return -1;
        long currentTime = getTimeStamp().getTime();
        String currentDate = DDMMYYYY.format(currentTime);
        if(!events.get(0).getDateAsString().equals(currentDate))
            return -1;
        // Scanning from the end returns the highest index whose start is not after now: starts
        // 09:00, 10:00, 11:00 with now 10:30 give 1; if nothing has started yet the loop ends and
        // 0 is returned.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getStartTime().getTime() <= currentTime)
                return i;
        }
        return 0;
    }

    public static int getFirstPositionForCurrentTime(List<AgendaItem> events) {
        if(CollectionUtils.isEmpty(events))
            return -1;
        long currentTime = getTimeStamp().getTime();
        String currentDate = DDMMYYYY.format(currentTime);
        if(!events.get(0).getDateAsString().equals(currentDate))
            return -1;
        long firstItem = events.get(0).getStartTime().getTime();
        long lastItem = events.get(events.size() - 1).getStartTime().getTime();
        // Before the first start gives 0 and after the last start gives the last index, without
        // scanning; otherwise the same backward search as above applies.
        if (currentTime < firstItem)
            return 0;
        if (currentTime > lastItem)
            return events.size() - 1;

        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getStartTime().getTime() <= currentTime)
                return i;
        }
        return 0;
    }

    public static List<String> getCurrentPresentationArticleNumbers(List<AgendaItem> events) {
        List<String> result = new ArrayList<>();
        if(CollectionUtils.isEmpty(events))
            return result;
        long currentTime = getTimeStamp().getTime();
        String currentDate = DDMMYYYY.format(currentTime);
        if(!events.get(0).getDateAsString().equals(currentDate))
            return result;
        // Keeps each presentation that is running now, with start and end both inclusive; numbers
        // are added in reverse list order and repeats are kept.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).isPresentation() &&
                    events.get(i).getStartTime().getTime() <= currentTime &&
                    events.get(i).getEndTime().getTime() >= currentTime)
                result.add(events.get(i).getArticleNumber());
        }
        return result;
    }
}
