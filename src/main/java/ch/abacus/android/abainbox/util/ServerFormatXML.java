/*
 * Converts values to and from the text forms used in XML exchanges with the server: dash-separated
 * dates, date-times with T, milliseconds and zone offset, and decimals with a point separator. As
 * in the JSON variant, each shared formatter is used only while synchronized on it.
 */
package ch.abacus.android.abainbox.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerFormatXML
{
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static final DecimalFormat DECIMAL_FORMAT;
	
	static
	{
		// The symbols start from the default locale. Fixing the separator to '.' keeps numbers
		// readable by the server whatever the device locale is.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		// Prints up to eight fraction digits with no grouping. For example, 3.14159265359 gives
		// "3.14159265" and 2.0 gives "2".
		DECIMAL_FORMAT = new DecimalFormat("#0.########", symbols);
		DECIMAL_FORMAT.setGroupingUsed(false);
	}

	public static Date parseDate(String input) throws ParseException
	{
		if (StringUtil.isBlank(input))
			return null;
		// The yyyy-MM-dd form has exactly ten characters, so longer input is taken as a full
		// timestamp.
		if (input.length() > 10)
		{
			synchronized (TIME_FORMAT)
			{
				return TIME_FORMAT.parse(input);
			}
		}
		else
		{
			synchronized (DATE_FORMAT)
			{
				return DATE_FORMAT.parse(input);
			}
		}
	}

	public static Number parseNumber(String input) throws ParseException
	{
		if (StringUtil.isBlank(input))
			return null;
		synchronized (DECIMAL_FORMAT)
		{
			// DecimalFormat.parse returns a Long when the value is integral and a Double
			// otherwise. It stops at the first character it cannot read, so trailing text is
			// ignored.
			return DECIMAL_FORMAT.parse(input);
		}
	}
	
	public static String dateToString(Date date)
	{
		if (date == null)
			return null;
		synchronized (DATE_FORMAT)
		{
			return DATE_FORMAT.format(date);
		}
	}

	public static String dateTimeToString(Date date)
	{
		if (date == null)
			return null;
		synchronized (TIME_FORMAT)
		{
			return TIME_FORMAT.format(date);
		}
	}
	
	public static String longToString(long value)
	{
		return Long.toString(value);
	}

	public static String intToString(int value)
	{
		return Integer.toString(value);
	}
	
	public static String numberToString(Number value)
	{
		synchronized (DECIMAL_FORMAT)
		{
			return DECIMAL_FORMAT.format(value);
		}
	}

	public static String booleanToString(boolean value)
	{
		// Always lowercase "true" or "false".
		return value ? "true" : "false";
	}
}
