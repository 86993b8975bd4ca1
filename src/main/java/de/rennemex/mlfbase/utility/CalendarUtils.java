/*
 * Date helpers built on a default-locale Calendar and one shared dd.MM.yyyy formatter. getDate
 * builds a date from fields, and the getDay methods read single fields. stripDate and parseDate go
 * through the formatter and return the epoch, Date(0), when parsing fails.
 */
package de.rennemex.mlfbase.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {

    final static public SimpleDateFormat DDMMYYYY = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /**
     * Gives midnight of the given day. The month is zero-based as in Calendar, so 0 means January.
     */
    public static Date getDate(int year, int month, int day) {
        return getDate(year, month, day, 0, 0, 0);
    }

    public static Date getDate(int year, int month, int day, int hours, int minutes, int sec) {

        Calendar c = Calendar.getInstance(Locale.getDefault());

        // Milliseconds are not set, so they keep the value taken from the current time.
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, sec);

        return c.getTime();
    }

    public static int getDayOfMonth(Date date) {

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTime(date);

        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfWeek(Date date) {

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTime(date);

        // Returns a value from Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * remove time part from datetime
     */

    public static Date stripDate(Date date) {
        try {
            // Formatting and then re-parsing through the day-only pattern drops hours, minutes,
            // seconds and milliseconds, which gives local midnight.
            return DDMMYYYY.parse(DDMMYYYY.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date(0);
    }

    public static Date parseDate(String date) {
        try {
            // The input must start with the dd.MM.yyyy pattern; otherwise the epoch, Date(0), is
            // returned.
            return DDMMYYYY.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date(0);
    }
}
