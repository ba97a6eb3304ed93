package ch.abacus.android.lib.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in the default time zone.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * Returns the date moved by the number of calendar days (negative moves back); the time of day stays the same
     * across daylight saving changes.
     */
    public static Date addDays(Date date, int days) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

}
