/*
 * Builds its children in code: init adds a month TextView and a horizontal row, and refresh fills
 * that row from the agenda's cached entries. refresh finds the earliest and latest entry days and
 * counts the days they span. It then asks AgendaUtils which positions hold entries and where the
 * strip starts, and adds one equal-width view per shown day. selectedDate is the shared state:
 * refresh resets it, a tap sets it, and updateDayStyles recolours every day view against it.
 * Nothing here listens for cache changes, so refresh must be called again after the data changes.
 */
package de.rennemex.mlfbase.features.agenda;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.config.AgendaConfig;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The day strip above the agenda list: the month and a row of days around the agenda's days
 * (AgendaUtils.getFirstDisplayedDate/getDisplayedEventDays), coloured by the agenda's Cal*
 * settings. The agenda's days can be tapped; the listener gets the tapped day view, whose tag is
 * the date as "dd.MM.yyyy". It reads the agenda of the AgendaActivity it sits in.
 */
public class CalendarView extends LinearLayout {

    /**
     * Days shown for agendas of up to this many days.
     */
    private static final int DISPLAYED_DAYS = 5;

    private TextView monthView;
    private LinearLayout daysView;
    private OnClickListener calendarClickListener;
    private AgendaConfig config;
    /**
     * Always in DDMMYYYY form, so that it compares with the day views' tags using equals.
     */
    private String selectedDate;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        monthView = new TextView(getContext());
        monthView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        daysView = new LinearLayout(getContext());
        daysView.setOrientation(HORIZONTAL);
        addView(daysView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Runs during construction, so the view must already be created with an AgendaActivity as
        // its context.
        refresh();
    }

    public void setOnCalendarClickListener(OnClickListener listener) {
        calendarClickListener = listener;
    }

    /**
     * The selected day as "dd.MM.yyyy": the tapped one; until a tap, today when it has entries,
     * else the agenda's first day.
     */
    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * Reads the agenda's cached entries again and rebuilds the days.
     */
    public void refresh() {
        // Reset to today, so a refresh drops any earlier tap. Further down it is replaced with the
        // first entry day when today has no entries.
        selectedDate = AgendaUtils.DDMMYYYY.format(AgendaUtils.getTimeStamp());
        // The old strip and month are cleared first. A missing or empty cache then leaves an empty
        // strip rather than stale days.
        daysView.removeAllViews();
        monthView.setText("");
        // The context is cast here; any other host makes this fail with a ClassCastException.
        String featureName = ((AgendaActivity) getContext()).featureName;
        config = new AgendaConfig(featureName);
        setBackgroundColor(config.getCalBackColor());
        monthView.setTextColor(config.getCalFontColorDays());

        JsonArray data = CacheUtil.getFeatureOrNull(Feature.Agenda, featureName);
        if (data == null) {
            return;
        }
        List<AgendaItem> items = AgendaUtils.mapJsonToItems(data, config);
        // With no items the strip stays empty. config is already set at this point, so the
        // background colour still applies.
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        // Scans for the earliest and latest entry day. parseDay drops the time of day, so entries
        // on the same date compare equal.
        Date firstDay = null;
        Date lastDay = null;
        for (AgendaItem item : items) {
            Date day = parseDay(item.getDateAsString());
            if (firstDay == null || day.before(firstDay)) {
                firstDay = day;
            }
            if (lastDay == null || day.after(lastDay)) {
                lastDay = day;
            }
        }
        // Half a day more keeps a 23-hour day (daylight saving) from being lost in the division.
        int eventDays = AgendaUtils.daysBetween(firstDay, new Date(lastDay.getTime() + 12 * 60 * 60 * 1000)) + 1;
        // The loop below compares these entries with 1-based positions.
        int[] eventPositions = AgendaUtils.getDisplayedEventDays(eventDays);
        Date firstDisplayedDay = AgendaUtils.getFirstDisplayedDate(firstDay, eventDays);

        if (AgendaUtils.getItemsByDate(items, selectedDate).isEmpty()) {
            selectedDate = AgendaUtils.DDMMYYYY.format(firstDay);
        }
        // The month label follows the selected day. A strip spanning two months therefore names
        // the month of the selection, not of the first day.
        monthView.setText(AgendaUtils.MMMM.format(parseDay(selectedDate)));

        // At least DISPLAYED_DAYS views are shown. A 3-day agenda shows 5 days, and only its event
        // positions are enabled. An 8-day agenda shows 8 days, and all of them are enabled without
        // consulting eventPositions.
        int shownDays = Math.max(DISPLAYED_DAYS, eventDays);
        for (int position = 1; position <= shownDays; position++) {
            Date day = AgendaUtils.addDays(firstDisplayedDay, position - 1);
            boolean eventDay = eventDays > DISPLAYED_DAYS || contains(eventPositions, position);
            // Width 0 with weight 1 gives each day an equal share of the row.
            daysView.addView(createDayView(day, eventDay), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Styling runs once all views exist, because the selected date may belong to any of them.
        updateDayStyles();
    }

    private TextView createDayView(Date day, boolean eventDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        TextView dayView = new TextView(getContext());
        dayView.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.agenda_calendar_day_padding);
        dayView.setPadding(0, padding, 0, padding);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes WEEKDAYS from 0 for
        // Sunday to 6 for Saturday. The view shows the weekday name, a newline, then the day of
        // the month, such as 14.
        dayView.setText(String.format("%s\n%d", AgendaUtils.WEEKDAYS.get(calendar.get(Calendar.DAY_OF_WEEK) - 1),
                calendar.get(Calendar.DAY_OF_MONTH)));
        // The tag is the selection key: both the tap handler and updateDayStyles compare it with
        // selectedDate.
        dayView.setTag(AgendaUtils.DDMMYYYY.format(day));
        // Disabled days get no click listener, and updateDayStyles gives them the plain day
        // colour.
        dayView.setEnabled(eventDay);
        if (eventDay) {
            dayView.setOnClickListener(view -> {
                // A tap updates the selection and the styles first, and only then calls the
                // listener. The listener can read either the tag or getSelectedDate.
                selectedDate = (String) view.getTag();
                monthView.setText(AgendaUtils.MMMM.format(parseDay(selectedDate)));
                updateDayStyles();
                if (calendarClickListener != null) {
                    calendarClickListener.onClick(view);
                }
            });
        }
        return dayView;
    }

    private void updateDayStyles() {
        for (int i = 0; i < daysView.getChildCount(); i++) {
            TextView dayView = (TextView) daysView.getChildAt(i);
            // Selection takes precedence over event colouring. At most one view matches, since
            // each view is tagged with a different day.
            if (dayView.getTag().equals(selectedDate)) {
                dayView.setTextColor(config.getCalFontColorSelected());
                dayView.setBackgroundColor(config.getCalBackColorSelected());
                dayView.setTypeface(null, Typeface.BOLD);
            } else {
                dayView.setTextColor(dayView.isEnabled() ? config.getCalFontColorEventDays() : config.getCalFontColorDays());
                dayView.setBackgroundColor(config.getCalBackColor());
                dayView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private static boolean contains(int[] positions, int position) {
        for (int p : positions) {
            if (p == position) {
                return true;
            }
        }
        return false;
    }

    private static Date parseDay(String date) {
        try {
            return AgendaUtils.DDMMYYYY.parse(date);
        } catch (ParseException e) {
            // An unparseable date falls back to the epoch instead of throwing.
            return new Date(0);
        }
    }
}
