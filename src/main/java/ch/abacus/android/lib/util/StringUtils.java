package ch.abacus.android.lib.util;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers: null/blank tests, joining ("imploding") with separators, quoting and unquoting, and callback
 * driven pattern search and replacement.
 */
public class StringUtils {

    /**
     * Appends one element to the builder while imploding.
     *
     * @param <T> the element type
     */
    public interface Appender<T> {

        void append(StringBuilder builder, T element);

    }

    /**
     * Called for each match found by {@link #findAll(Pattern, CharSequence, MatcherCallback)}.
     */
    public interface MatcherCallback {

        void onMatch(Matcher match);

    }

    /**
     * Appends the replacement of the current match of the matcher to the output.
     */
    public interface ReplaceCallback {

        void appendReplacement(Matcher matcher, StringBuilder out);

    }

    /** Appends elements through {@link StringBuilder#append(Object)}; null elements are appended as "null". */
    private static final Appender<Object> DEFAULT_APPENDER = new Appender<Object>() {
        @Override
        public void append(StringBuilder builder, Object element) {
            builder.append(element);
        }
    };

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null, the empty text and text of whitespace only.
     */
    public static boolean isNullOrBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a blank text, else the text unchanged.
     */
    public static String blankToNull(String text) {
        return isNullOrBlank(text) ? null : text;
    }

    /**
     * Joins the elements with the separator, each element written by the appender.
     */
    public static <T> StringBuilder implode(StringBuilder builder, Iterable<? extends T> elements, CharSequence separator,
            Appender<? super T> appender) {
        boolean first = true;
        for (T element : elements) {
            if (!first) {
                builder.append(separator);
            }
            first = false;
            appender.append(builder, element);
        }
        return builder;
    }

    public static <T> String implode(Iterable<? extends T> elements, CharSequence separator, Appender<? super T> appender) {
        return implode(new StringBuilder(), elements, separator, appender).toString();
    }

    public static <T> StringBuilder implode(StringBuilder builder, T[] elements, CharSequence separator, Appender<? super T> appender) {
        return implode(builder, Arrays.asList(elements), separator, appender);
    }

    public static <T> String implode(T[] elements, CharSequence separator, Appender<? super T> appender) {
        return implode(new StringBuilder(), Arrays.asList(elements), separator, appender).toString();
    }

    public static String implode(Iterable<?> elements, CharSequence separator) {
        return implode(new StringBuilder(), elements, separator, DEFAULT_APPENDER).toString();
    }

    /**
     * Joins the elements with the separator into the given builder.
     */
    public static StringBuilder implode(Iterable<?> elements, StringBuilder builder, CharSequence separator) {
        return implode(builder, elements, separator, DEFAULT_APPENDER);
    }

    /**
     * Joins the values with the separator character. Separator and escape characters inside a value are preceded by
     * the escape character, so the result can be split again unambiguously. A null value is written as empty text.
     */
    public static StringBuilder implode(CharSequence[] values, StringBuilder builder, char escape, char separator) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            final CharSequence value = values[i];
            if (value != null) {
                for (int j = 0; j < value.length(); j++) {
                    final char c = value.charAt(j);
                    if (c == escape || c == separator) {
                        builder.append(escape);
                    }
                    builder.append(c);
                }
            }
        }
        return builder;
    }

    public static CharSequence implodeToCharSequence(Iterable<?> elements, CharSequence separator) {
        return implode(new StringBuilder(), elements, separator, DEFAULT_APPENDER);
    }

    public static <T> CharSequence implodeToCharSequence(Iterable<? extends T> elements, CharSequence separator,
            Appender<? super T> appender) {
        return implode(new StringBuilder(), elements, separator, appender);
    }

    /**
     * Joins the non-null elements with the separator; null elements are skipped together with their separator.
     */
    public static StringBuilder nullSafeConcat(StringBuilder builder, CharSequence separator,
            Iterable<? extends CharSequence> elements) {
        boolean first = true;
        for (CharSequence element : elements) {
            if (element != null) {
                if (!first) {
                    builder.append(separator);
                }
                first = false;
                builder.append(element);
            }
        }
        return builder;
    }

    public static String nullSafeConcat(CharSequence separator, Iterable<? extends CharSequence> elements) {
        return nullSafeConcat(new StringBuilder(), separator, elements).toString();
    }

    /**
     * Appends the text enclosed in the quote character. Quote and escape characters inside the text are preceded by
     * the escape character; with equal escape and quote characters a quote is doubled (SQL style).
     */
    public static StringBuilder quote(StringBuilder builder, CharSequence text, char escape, char quote) {
        builder.append(quote);
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == quote || c == escape) {
                builder.append(escape);
            }
            builder.append(c);
        }
        builder.append(quote);
        return builder;
    }

    /**
     * Removes enclosing quotes from the text. The text is unquoted only if it starts with one of the opening quote
     * characters and ends with the closing quote character at the same index; doubled closing quotes inside are
     * reduced to one. Other text is returned unchanged.
     */
    public static String unquote(String text, char[] openingQuotes, char[] closingQuotes) {
        if (text == null || text.length() < 2) {
            return text;
        }
        final char first = text.charAt(0);
        final char last = text.charAt(text.length() - 1);
        for (int i = 0; i < openingQuotes.length && i < closingQuotes.length; i++) {
            if (first == openingQuotes[i] && last == closingQuotes[i]) {
                final String inner = text.substring(1, text.length() - 1);
                final String closing = String.valueOf(closingQuotes[i]);
                return inner.replace(closing + closing, closing);
            }
        }
        return text;
    }

    /**
     * Calls the callback for every match of the pattern in the text.
     */
    public static void findAll(Pattern pattern, CharSequence text, MatcherCallback callback) {
        final Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            callback.onMatch(matcher);
        }
    }

    /**
     * Appends the text to the output, the span of the given group of every match replaced by what the callback
     * appends. Matches where the group did not participate are copied unchanged.
     */
    public static StringBuilder replaceAll(StringBuilder out, Pattern pattern, int group, CharSequence text,
            ReplaceCallback replacement) {
        final Matcher matcher = pattern.matcher(text);
        int last = 0;
        while (matcher.find()) {
            final int start = matcher.start(group);
            if (start < 0) {
                continue;
            }
            out.append(text, last, start);
            replacement.appendReplacement(matcher, out);
            last = matcher.end(group);
        }
        out.append(text, last, text.length());
        return out;
    }

}
