/*
 * Converts values to and from the text forms used in JSON exchanges with the server:
 * slash-separated dates, date-times with a zone offset, month and year numbers, and plain decimal
 * strings for money and quantities. SimpleDateFormat instances are not thread-safe, so every use
 * of a shared instance is synchronized on that instance. The formats use the default locale and
 * time zone.
 */
package ch.abacus.android.abainbox.util;

import ch.abacus.android.abaclik2.persistence.Convert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ServerFormatJSON
{
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
	private static final SimpleDateFormat MONTH_ONLY = new SimpleDateFormat("MM");
	private static final SimpleDateFormat YEAR_ONLY = new SimpleDateFormat("yyyy");

	public static Date parseDate(String input) throws ParseException
	{
		// Blank input gives null rather than a ParseException.
		if (StringUtil.isBlank(input))
			return null;
		// A date-only value in the yyyy/MM/dd pattern has exactly ten characters, so anything
		// longer is parsed as a date-time with seconds and zone.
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
	
	public static int monthOnly(Date date)
	{
		if (date == null)
			return 0;
		synchronized(MONTH_ONLY)
		{
			// The two-digit text is parsed back to an int, so "03" becomes 3.
			return Integer.valueOf(MONTH_ONLY.format(date));
		}
	}
	
	public static int yearOnly(Date date)
	{
		if (date == null)
			return 0;
		synchronized(YEAR_ONLY)
		{
			return Integer.valueOf(YEAR_ONLY.format(date));
		}
	}

	public static String moneyAmountToString(Long amountFixed, String defaultValue)
	{
		// Trailing zeros are stripped and the number is printed without an exponent. For example,
		// 12.50 gives "12.5", and 100.00 gives "100" rather than "1E+2".
		return amountFixed != null ? 
				Convert.moneyAmountFromFixed(amountFixed).stripTrailingZeros().toPlainString() : defaultValue;
	}

	public static String quantityToString(BigDecimal quantity, String defaultValue)
	{
		return quantity != null ? 
				quantity.setScale(9, RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString() : defaultValue;
	}

}
