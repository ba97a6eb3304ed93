/*
 * Handles trip times in a fixed Europe/Zurich zone, independent of the device's zone, for setting
 * a time of day, formatting and building calendars.
 */
package ch.abacus.android.abaclik2.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TripDateUtils
{
	/**
	 * Shared by every method here, so formatting and setTime agree on which calendar day a Date
	 * falls on.
	 */
	private static final TimeZone timeZone = TimeZone.getTimeZone("Europe/Zurich");

	/**
	 * Keeps the Zurich calendar day and replaces the time; for example, hour 8 and minute 30 give
	 * 08:30:00.000 Zurich time on that day.
	 */
	public static Date setTime(Date date, int hourOfDay, int minute)
	{
		final Calendar calendar = getCalendar();

		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	public static SimpleDateFormat getDateFormat(final String pattern)
	{
		final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		dateFormat.setTimeZone(timeZone);
		return dateFormat;
	}

	public static Calendar getCalendar()
	{
		return Calendar.getInstance(timeZone);
	}

	public static TimeZone getServerTimeZone()
	{
		return timeZone;
	}
}
