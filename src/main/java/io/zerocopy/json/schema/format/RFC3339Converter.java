/*
 * Converts Date values to and from three RFC 3339 profiles: a full date, a time with a zone, and
 * the two joined by T. The instance methods only forward the stored Format to the static
 * parseRFC3339Date and printRFC3339Date, so the static pair works without an instance. Parsing
 * matches the profile's anchored regex and then fills a non-lenient UTC Calendar field by field.
 * Printing shifts the instant by the zone offset and writes zero-padded fields read from a UTC
 * Calendar.
 */
package io.zerocopy.json.schema.format;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RFC3339Converter extends AbstractDateTimeConverter {
    // The format this converter parses and prints.
    protected final RFC3339Converter.Format format;

    public RFC3339Converter(final RFC3339Converter.Format format) {
        this.format = format;
    }

    @Override
    public Date parse(final String dateStr) {
        return parseRFC3339Date(dateStr, this.format);
    }

    @Override
    public void format(final Appendable app, final Date date, final int zoneOffset) throws IOException {
        printRFC3339Date(app, date, this.format, zoneOffset);
    }

    /**
     * Parse a string formatted according to the given RFC 3339 profile as a Date.
     */
    public static Date parseRFC3339Date(final String formatted, final RFC3339Converter.Format format) {
        Objects.requireNonNull(format);
        final Matcher m = format.pattern.matcher(formatted);
        // Every pattern is anchored with ^ and $, so the whole string must match and a trailing
        // space is rejected.
        if (!m.matches()) {
            throw new IllegalArgumentException("not a " + format.name() + " string");
        }
        // The calendar starts at the current UTC time, so the time fields are cleared first; for
        // TIME the year, month and day stay those of today's UTC date.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Non-lenient, so values the regex allows but the calendar does not, such as month 13 or
        // day 31 in April, make getTime throw IllegalArgumentException instead of rolling over.
        calendar.setLenient(false);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A DATE value carries no zone, so it becomes midnight UTC of that day.
        if (format == RFC3339Converter.Format.DATE || format == RFC3339Converter.Format.DATE_TIME) {
            calendar.set(Calendar.YEAR, intGroup(m, 1));
            calendar.set(Calendar.MONTH, intGroup(m, 2) - 1); // NOTE: Date/Calendar months are zero-based
            calendar.set(Calendar.DAY_OF_MONTH, intGroup(m, 3));
        }
        // The TIME groups follow the three DATE groups here, so hour through offset minutes are
        // groups 4 to 10.
        if (format == RFC3339Converter.Format.DATE_TIME) {
            calendar.set(Calendar.HOUR_OF_DAY, intGroup(m, 4));
            calendar.set(Calendar.MINUTE, intGroup(m, 5));
            calendar.set(Calendar.SECOND, intGroup(m, 6));
            calendar.set(Calendar.MILLISECOND, fractGroup(m, 7, 3));
            // Group 8 is null for a Z or z suffix, which leaves the offset at zero.
            final String sign = m.group(8);
            int zoneOffset = 0;
            if (sign != null) {
                // Example: +05:30 gives 5 * 3600000 + 30 * 60000 = 19800000 ms.
                zoneOffset += intGroup(m, 9) * 60 * 60 * 1000; // Hours
                zoneOffset += intGroup(m, 10) * 60 * 1000; // Minutes
                if (sign.equals("-")) {
                    zoneOffset = -zoneOffset;
                }
            }
            // With ZONE_OFFSET set, the Calendar reads the fields as local time at that offset, so
            // 10:00+02:00 yields the instant 08:00 UTC.
            calendar.set(Calendar.ZONE_OFFSET, zoneOffset);
        }
        // TIME uses groups 1 to 7 directly, with the same rules for optional seconds, fraction and
        // offset.
        if (format == RFC3339Converter.Format.TIME) {
            calendar.set(Calendar.HOUR_OF_DAY, intGroup(m, 1));
            calendar.set(Calendar.MINUTE, intGroup(m, 2));
            calendar.set(Calendar.SECOND, intGroup(m, 3));
            calendar.set(Calendar.MILLISECOND, fractGroup(m, 4, 3));
            final String sign = m.group(5);
            int zoneOffset = 0;
            if (sign != null) {
                zoneOffset += intGroup(m, 6) * 60 * 60 * 1000; // Hours
                zoneOffset += intGroup(m, 7) * 60 * 1000; // Minutes
                if (sign.equals("-")) {
                    zoneOffset = -zoneOffset;
                }
            }
            calendar.set(Calendar.ZONE_OFFSET, zoneOffset);
        }
        return calendar.getTime();
    }

    /**
     * Print a Date as an RFC 3339 formatted string in the given profile.
     *
     * @param zoneOffset is an integer defining the current offset in time from UTC. Measured in milliseconds.
     */
    public static void printRFC3339Date(Appendable app, final Date d, final RFC3339Converter.Format f, final int zoneOffset) throws IOException {
        // Offsets are printed only as hours and minutes, so a seconds or milliseconds part is
        // rejected rather than dropped.
        if (zoneOffset % 60000 != 0)
            throw new IllegalArgumentException("zoneOffset must be a multiple of 60000 ms (minutes)");
        final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Adding the offset to the instant and reading the fields in UTC gives the wall-clock time
        // at that offset; for example, 12:00 UTC with -18000000 ms reads 07:00 and prints -05:00.
        c.setTime(new Date(d.getTime() + zoneOffset));
        c.set(Calendar.ZONE_OFFSET, zoneOffset);
        if (f == RFC3339Converter.Format.DATE || f == RFC3339Converter.Format.DATE_TIME) {
            // The year is padded to at least four digits; longer years print in full.
            padInt(app, c.get(Calendar.YEAR), 4);
            app.append('-');
            padInt(app, c.get(Calendar.MONTH) + 1, 2);
            app.append('-');
            padInt(app, c.get(Calendar.DAY_OF_MONTH), 2);
        }
        if (f == RFC3339Converter.Format.DATE_TIME)
            app.append('T');
        if (f == RFC3339Converter.Format.TIME || f == RFC3339Converter.Format.DATE_TIME) {
            padInt(app, c.get(Calendar.HOUR_OF_DAY), 2);
            app.append(':');
            padInt(app, c.get(Calendar.MINUTE), 2);
            app.append(':');
            padInt(app, c.get(Calendar.SECOND), 2);
            // Milliseconds are always written, even when they are zero, as in 07:00:00.000.
            app.append('.');
            padInt(app, c.get(Calendar.MILLISECOND), 3);
            // A zero offset is written as Z rather than +00:00.
            if (zoneOffset != 0) {
                app.append(zoneOffset >= 0 ? '+' : '-');
                // The sign is already written, so print the magnitude only
                final int absOffset = Math.abs(zoneOffset);
                padInt(app, absOffset / (60 * 60 * 1000), 2); // Hours
                app.append(':');
                // The remainder after whole hours is converted to minutes: 19800000 ms gives 05
                // and 30.
                padInt(app, (absOffset % (60 * 60 * 1000)) / (60 * 1000), 2); // Minutes
            } else {
                app.append('Z');
            }
        }
    }

    /**
     * Optional groups that did not match, such as absent seconds, read as 0.
     */
    private static int intGroup(final Matcher m, final int index) {
        final String s = m.group(index);
        return (s != null) ? Integer.parseInt(s, 10) : 0;
    }

    /**
     * Scales a fraction of any length to exactly the given number of digits. With 3, "5" becomes
     * 500 and "123456" is cut to 123, so extra precision is truncated, not rounded.
     */
    private static int fractGroup(final Matcher m, final int index, final int decimals) {
        final String s = m.group(index);
        if (s == null) return 0;
        // Right-pad with zeros so the fraction is read with the given number of decimals
        final StringBuilder digits = new StringBuilder((s.length() > decimals) ? s.substring(0, decimals) : s);
        while (digits.length() < decimals)
            digits.append('0');
        return Integer.parseInt(digits.toString(), 10);
    }

    /**
     * Left-pads with zeros to at least the given width: padInt(7, 2) writes 07, and a value
     * already wider is written unchanged.
     */
    private static void padInt(final Appendable app, final int x, int digits) throws IOException {
        final String s = Integer.toString(x);
        while (digits-- > s.length())
            app.append('0');
        app.append(s);
    }

    /**
     * Enumeration to specify which RFC 3339 profile to format/parse.
     * See: {@link RFC3339Converter}
     */
    public enum Format {
        /**
         * The year may have any number of digits, but the month and the day must have exactly two.
         */
        DATE("([0-9]+)-([0-9]{2})-([0-9]{2})"),
        /**
         * Hours and minutes are required. Seconds and a fraction of up to nine digits are
         * optional. A zone, either Z or z or a signed hh:mm offset, is required.
         */
        TIME("([0-9]{2}):([0-9]{2})(?::([0-9]{2})(?:\\.([0-9]{1,9}))?)?(?:[Zz]|([+-])([0-9]{2}):([0-9]{2}))"),
        /**
         * Built from the other two expressions, so its groups are DATE's three followed by TIME's
         * seven; the separator may be T or t.
         */
        DATE_TIME(DATE.expr + "[Tt]" + TIME.expr);

        public final String expr;
        public final Pattern pattern;

        Format(final String expr) {
            this.expr = expr;
            // Each constant's pattern is compiled once, anchored so that it must cover the full
            // string.
            this.pattern = Pattern.compile("^" + expr + "$");
        }
    }
}
