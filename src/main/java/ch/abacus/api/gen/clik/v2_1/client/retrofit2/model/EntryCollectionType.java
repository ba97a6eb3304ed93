/*
 * Names the kinds of collection, of which only TRIP is declared, and converts each to and from its
 * JSON string through the nested Gson adapter.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(EntryCollectionType.Adapter.class)
public enum EntryCollectionType {
  
  TRIP("trip");

  private String value;

  EntryCollectionType(String value) {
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
   * Returns the constant whose wire value equals input exactly; "trip" gives TRIP, while "TRIP" or
   * null gives null.
   */
  public static EntryCollectionType fromValue(String input) {
    for (EntryCollectionType b : EntryCollectionType.values()) {
      if (String.valueOf(b.value).equals(input)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<EntryCollectionType> {
    @Override
    public void write(final JsonWriter jsonWriter, final EntryCollectionType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EntryCollectionType read(final JsonReader jsonReader) throws IOException {
      // Any string other than "trip" reads as null rather than failing.
      return EntryCollectionType.fromValue(String.valueOf(jsonReader.nextString()));
    }
  }
}
