/*
 * Maps the two kinds of entry, activity and expense, to their JSON strings and back through the
 * nested Gson adapter.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Kind of entry; written and read as its value string.
 */
@JsonAdapter(EntryType.Adapter.class)
public enum EntryType {
  
  ACTIVITY("activity"),
  
  EXPENSE("expense");

  private String value;

  EntryType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Gives the wire string rather than the constant name, so "" + EXPENSE is "expense".
    return String.valueOf(value);
  }

  /**
   * Matches the exact, case-sensitive wire value. An unknown or null input returns null.
   */
  public static EntryType fromValue(String input) {
    // Scans both constants in declaration order and returns the first whose value equals the
    // input; when none matches, control falls through to null.
    for (EntryType b : EntryType.values()) {
      if (String.valueOf(b.value).equals(input)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<EntryType> {
    @Override
    public void write(final JsonWriter jsonWriter, final EntryType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EntryType read(final JsonReader jsonReader) throws IOException {
      // A JSON "activity" becomes ACTIVITY; any other string becomes null, and the field then
      // holds null.
      return EntryType.fromValue(String.valueOf(jsonReader.nextString()));
    }
  }
}
