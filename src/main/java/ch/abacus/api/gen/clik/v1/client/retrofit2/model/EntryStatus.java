/*
 * Maps the five processing states of an entry to the lower-case strings used in JSON. Gson
 * converts fields of this type through the nested Adapter, which the class annotation binds.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Processing state of an entry. The JSON carries the lower-case value, such as "draft".
 */
@JsonAdapter(EntryStatus.Adapter.class)
public enum EntryStatus {
  
  DRAFT("draft"),
  
  SYNCHRONIZING("synchronizing"),
  
  PROCESSING("processing"),
  
  PROCESSED("processed"),
  
  FAILED("failed");

  private String value;

  EntryStatus(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Returns the wire string, so string concatenation and logging show "draft" rather than the
    // constant name DRAFT.
    return String.valueOf(value);
  }

  /**
   * Matches the exact, case-sensitive wire value. An unknown or null input returns null.
   */
  public static EntryStatus fromValue(String input) {
    for (EntryStatus b : EntryStatus.values()) {
      if (String.valueOf(b.value).equals(input)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<EntryStatus> {
    @Override
    public void write(final JsonWriter jsonWriter, final EntryStatus enumeration) throws IOException {
      // Writes the value string; for example, PROCESSED becomes "processed".
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EntryStatus read(final JsonReader jsonReader) throws IOException {
      // Reads a string token and looks it up with fromValue, so "Processed" finds no match and
      // yields null, not an error.
      return EntryStatus.fromValue(String.valueOf(jsonReader.nextString()));
    }
  }
}
