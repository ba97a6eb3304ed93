package io.zerocopy.json.schema.format;

import java.io.IOException;
import java.util.Date;

/**
 * <p>Base date-time conversion class implementing convenience methods for the base interface.</p>
 *
 * @see DateTimeConverter for the base conversion interface
 */
public abstract class AbstractDateTimeConverter implements DateTimeConverter {
    /**
     * A zero offset formats the date as UTC.
     */
    @Override
    public String format(final Date date) { return format(date, 0); }

    public String format(final Date date, final int zoneOffset) {
        final StringBuilder result = new StringBuilder();
        try {
            format(result, date, zoneOffset);
        } catch (IOException e) {
            // Appending to a StringBuilder does not throw, so the exception the Appendable
            // signature requires is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return result.toString();
    }
}
