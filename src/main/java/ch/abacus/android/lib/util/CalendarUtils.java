package ch.abacus.android.lib.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar helpers working in the default time zone.
 */
public class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * Returns a calendar on the day of the date, set to the given hour and minute; seconds and milliseconds are 0.
     */
    public static Calendar getCalendar(Date date, int hourOfDay, int minute) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Sets the given calendar to the midnight starting the day of the date and returns it.
     */
    public static Calendar getDayOfDate(Date date, Calendar calendar) {
        calendar.setTime(date);
        setMidnight(calendar);
        return calendar;
    }

    /**
     * Clears the time of day of the calendar.
     */
    public static void setMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * True if the calendar is exactly at midnight (00:00:00.000).
     */
    public static boolean isMidnight(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) == 0
                && calendar.get(Calendar.MINUTE) == 0
                && calendar.get(Calendar.SECOND) == 0
                && calendar.get(Calendar.MILLISECOND) == 0;
    }

    /**
     * True if the date lies on the current day.
     */
    public static boolean isToday(Date date) {
        final Calendar today = Calendar.getInstance();
        final Calendar other = Calendar.getInstance();
        other.setTime(date);
        return today.get(Calendar.ERA) == other.get(Calendar.ERA)
                && today.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Rounds the date to the nearest full minute (30 seconds and more round up).
     */
    public static Date roundToMinutes(Date date) {
        final long minute = 60L * 1000L;
        final long time = date.getTime();
        return new Date(Math.floorDiv(time + minute / 2, minute) * minute);
    }

}
