package ch.abacus.android.abainbox.util;

import com.google.common.base.Strings;

public class StringUtil
{
	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String text)
	{
		return Strings.nullToEmpty(text).trim().isEmpty();
	}

	/**
	 * Extract rest of the string which is right to the given separator.
	 *
	 * @return Part of the string which is right to the given separator, or empty string
	 * if the input string is null, or the given input string itself if the given separator
	 * doesn't appear in it.
	 */
	public static String rightOf(String s, String separator)
	{
		if (s == null) {
			return "";
		}

		int index = s.indexOf(separator);
		// An empty separator matches at index 0, so the whole string is returned.
		return index != -1 ? s.substring(index + separator.length()) : s;
	}

	/**
	 * Extract rest of the string which is right to the given separator.
	 *
	 * @return Part of the string which is right to the given separator, or the given
	 * default value if the input string is null or the given separator doesn't appear in it.
	 */
	public static String rightOf(String s, String separator, String defaultIfNoSeparator)
	{
		if (s == null) {
			return defaultIfNoSeparator;
		}

		int index = s.indexOf(separator);
		return index != -1 ? s.substring(index + separator.length()) : defaultIfNoSeparator;
	}

	/**
	 * Unlike rightOf, a null s throws NullPointerException. leftOf("a.b.c", ".") is "a", and
	 * without the separator s is returned.
	 */
	public static String leftOf(String s, String separator)
	{
		int index = s.indexOf(separator);
		if (index == -1)
			return s;
		return s.substring(0, index);
	}

	/**
	 * Splits at the last separator, so leftOfLast("a.b.c", ".") is "a.b". Without the separator s
	 * is returned.
	 */
	public static String leftOfLast(String s, String separator)
	{
		return leftOfLast(s, separator, s);
	}
	
	public static String leftOfLast(String s, String separator, String defaultIfNoSeparator)
	{
		// s must not be null here.
		int index = s.lastIndexOf(separator);
		if (index == -1)
			return defaultIfNoSeparator;
		return s.substring(0, index);
	}
	
	/**
	 * Extract rest of the string which is right to the last occurrence of the given separator.
	 *
	 * @return Part of the string which is right to the last occurrence of the given separator,
	 * or the given default value if the input string is null or the given separator
	 * doesn't appear in it.
	 */
	public static String rightOfLast(String s, String separator, String defaultIfNoSeparator)
	{
		if (s == null) {
			return defaultIfNoSeparator;
		}

		int index = s.lastIndexOf(separator);
		return index != -1 ? s.substring(index + separator.length()) : defaultIfNoSeparator;
	}
	
	/**
	 * Extract rest of the string which is right to the last occurrence of the given separator.
	 *
	 * @return Part of the string which is right to the last occurrence of the given separator,
	 * or null if the input string is null, or the given input string itself
	 * if the given separator doesn't appear in it.
	 */
	public static String rightOfLast(String s, String separator)
	{
		if (s == null) {
			return null;
		}

		int index = s.lastIndexOf(separator);
		// rightOfLast("a.b.c", ".") is "c".
		return index != -1 ? s.substring(index + separator.length()) : s;
	}

}
