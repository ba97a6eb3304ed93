/*
 * Parses Date values from strings and formats them, optionally at a zone offset.
 */
package io.zerocopy.json.schema.format;

import java.io.IOException;
import java.util.Date;

public interface DateTimeConverter {
    Date parse(String dateStr);

    void format(Appendable app, Date date, int zoneOffset) throws IOException;

    String format(Date date);
}
