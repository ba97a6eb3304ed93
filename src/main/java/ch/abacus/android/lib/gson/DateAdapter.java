/*
 * Gson type adapter that writes Date values as strings in the supplied DateFormat and parses them
 * back. A ParseException is turned into an IOException that keeps it as the cause. The class is
 * abstract, so subclasses choose the format passed to the constructor.
 */
package ch.abacus.android.lib.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public abstract class DateAdapter extends TypeAdapter<Date> {
	private final DateFormat dateFormat;

	public DateAdapter(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	@Override
	public void write(JsonWriter out, Date value) throws IOException {
		out.value(dateFormat.format(value));
	}

	@Override
	public Date read(JsonReader in) throws IOException {
		String value = in.nextString();
		try {
			return dateFormat.parse(value);
		} catch (ParseException e) {
			throw new IOException("failed to parse date string", e);
		}
	}
}
