/*
 * Converts between Date and RFC 3339 text. format shifts the instant by a fixed minute offset and
 * reads the calendar fields in GMT, so the printed digits are local to that offset. parse does the
 * reverse: it reads the fields as GMT and then subtracts any stated offset. Malformed input is
 * reported as NumberFormatException.
 */
package ch.abacus.android.abaclik2.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RFC3339Converter
{
	/**
	 * Groups 1 to 3 hold the date. Group 4 holds the whole optional time part, groups 5 to 7 its
	 * hours, minutes and seconds, and group 8 the fraction including the dot. Group 9 holds the
	 * zone, with groups 11 and 12 the offset's hours and minutes.
	 */
	private static final Pattern RFC3339_PATTERN = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})([Tt](\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?)?([Zz]|([+-])(\\d{2}):(\\d{2}))?");
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	public static String format(Date date, boolean isDateOnly)
	{
		return format(date, 0, isDateOnly);
	}

	public static String format(Date date, TimeZone timeZone, boolean isDateOnly)
	{
		// Only the raw offset is used, so daylight saving is never applied; for example,
		// Europe/Zurich always prints +01:00.
		return format(date, timeZone.getRawOffset() / 60000, isDateOnly);
	}

	private static String format(Date date, int offsetMinutes, boolean isDateOnly)
	{
		StringBuilder sb = new StringBuilder();

		Calendar calendar = Calendar.getInstance(GMT);
		// Adding the offset before reading the fields in GMT yields local wall-clock digits; for
		// example, 12:00Z with offset 60 reads 13:00.
		calendar.setTimeInMillis(date.getTime() + offsetMinutes * 60000L);

		appendInt(sb, calendar.get(Calendar.YEAR), 4);
		sb.append('-');
		appendInt(sb, calendar.get(Calendar.MONTH) + 1, 2);
		sb.append('-');
		appendInt(sb, calendar.get(Calendar.DAY_OF_MONTH), 2);

		if (!isDateOnly)
		{
			sb.append('T');
			appendInt(sb, calendar.get(Calendar.HOUR_OF_DAY), 2);

			sb.append(':');
			appendInt(sb, calendar.get(Calendar.MINUTE), 2);

			sb.append(':');
			appendInt(sb, calendar.get(Calendar.SECOND), 2);

			if (calendar.isSet(Calendar.MILLISECOND))
			{
				sb.append('.');
				appendInt(sb, calendar.get(Calendar.MILLISECOND), 3);
			}

			// A zero offset prints Z rather than +00:00.
			if (offsetMinutes == 0)
			{
				sb.append('Z');
			}
			else
			{
				if (offsetMinutes > 0)
				{
					sb.append('+');
				}
				else
				{
					sb.append('-');
					offsetMinutes = -offsetMinutes;
				}

				int h = offsetMinutes / 60;
				int m = offsetMinutes % 60;

				appendInt(sb, h, 2);
				sb.append(':');
				appendInt(sb, m, 2);
			}
		}

		return sb.toString();
	}

	/**
	 * Pads n with leading zeros up to the given number of digits; a value that is already wider is
	 * printed in full. For example, n=7 with digits=2 prints "07", and n=0 prints "00". A negative
	 * value puts its sign before the zeros.
	 */
	private static void appendInt(StringBuilder sb, int n, int digits)
	{
		if (n < 0)
		{
			sb.append('-');
			n = -n;
		}

		int m = n;
		while (m > 0)
		{
			m /= 10;
			digits--;
		}
		for (int i = 0; i < digits; i++)
		{
			sb.append('0');
		}
		if (n != 0)
		{
			sb.append(n);
		}
	}

	public static Date parse(String string) throws NumberFormatException
	{
		Matcher m = RFC3339_PATTERN.matcher(string);

		if (!m.matches())
		{
			// matches() requires the whole string to fit the pattern, so trailing text is
			// rejected.
			throw new NumberFormatException("Invalid date/time format: " + string);
		}

		// 1. extract from matched string:
		int year = Integer.parseInt(m.group(1));
		int month = Integer.parseInt(m.group(2)) - 1;
		int day = Integer.parseInt(m.group(3));
		boolean hasTime = m.group(4) != null;
		boolean hasOffset = m.group(9) != null;

		if (hasOffset && !hasTime)
		{
			throw new NumberFormatException("Invalid date/time format, cannot specify time zone shift without specifying time: " + string);
		}

		int hour = 0, minute = 0, second = 0, millisecond = 0;

		if (hasTime)
		{
			hour = Integer.parseInt(m.group(5));
			minute = Integer.parseInt(m.group(6));
			second = Integer.parseInt(m.group(7));
			if (m.group(8) != null)
			{
				// Scales the fraction to milliseconds: ".5" gives 5/10^-2 = 500, and ".123456"
				// gives 123.456, truncated to 123. More than about ten fraction digits overflow
				// parseInt and throw.
				millisecond = (int) ((float) Integer.parseInt(m.group(8).substring(1)) / Math.pow(10, (m.group(8).substring(1).length() - 3)));
			}
		}

		// 2. calculate time without time zone offset
		Calendar calendar = Calendar.getInstance(GMT);
		// The calendar is lenient by default, so an out-of-range field such as day 32 rolls over
		// instead of failing.
		calendar.set(year, month, day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, millisecond);

		long time = calendar.getTimeInMillis();

		if (hasTime && hasOffset)
		{
			// 3. handle time zone offset
			String offset = m.group(9);
			char first = offset.charAt(0);

			if (Character.toUpperCase(first) != 'Z')
			{
				boolean negative = offset.charAt(0) == '-';
				int offsetMinutes = Integer.parseInt(m.group(11)) * 60 + Integer.parseInt(m.group(12));
				offsetMinutes = negative ? -offsetMinutes : offsetMinutes;

				// Local time minus the offset gives UTC; for example, 10:00+02:00 becomes 08:00Z,
				// and a date with no time is midnight GMT.
				time -= offsetMinutes * 60000L;
			}
		}

		// 4. create date
		return new Date(time);
	}
}
