/*
 * Lists the five processing states of an entry with their lower-case JSON strings; the
 * @JsonAdapter-bound Adapter writes a constant as its string and reads one back through fromValue.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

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
    return String.valueOf(value);
  }

  /**
   * Exact, case-sensitive match on the wire value: "processed" yields PROCESSED, while
   * "Processed", an unknown string or null yields null.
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
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EntryStatus read(final JsonReader jsonReader) throws IOException {
      // Unknown status strings deserialize to null instead of throwing.
      return EntryStatus.fromValue(String.valueOf(jsonReader.nextString()));
    }
  }
}
