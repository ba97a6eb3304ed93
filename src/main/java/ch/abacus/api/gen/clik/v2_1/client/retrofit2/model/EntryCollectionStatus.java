/*
 * Lists the seven states a collection can take and pairs each with the lower-case string used in
 * JSON. The nested Adapter, bound by @JsonAdapter, makes Gson write a constant as that string and
 * read it back through fromValue, so the JSON never carries the Java constant names.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(EntryCollectionStatus.Adapter.class)
public enum EntryCollectionStatus {
  
  NONE("none"),
  
  APPROVAL_PENDING("approval_pending"),
  
  APPROVED("approved"),
  
  REJECTED("rejected"),
  
  CLOSING("closing"),
  
  CLOSED("closed"),
  
  FAILED("failed");

  private String value;

  EntryCollectionStatus(String value) {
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
   * Scans the constants in declaration order and matches the wire string exactly and
   * case-sensitively: "approval_pending" gives APPROVAL_PENDING, while "APPROVED", unknown text or
   * null gives null.
   */
  public static EntryCollectionStatus fromValue(String input) {
    for (EntryCollectionStatus b : EntryCollectionStatus.values()) {
      if (String.valueOf(b.value).equals(input)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<EntryCollectionStatus> {
    @Override
    public void write(final JsonWriter jsonWriter, final EntryCollectionStatus enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EntryCollectionStatus read(final JsonReader jsonReader) throws IOException {
      // An unrecognised status string becomes null here instead of raising an error, so the field
      // reads as if absent.
      return EntryCollectionStatus.fromValue(String.valueOf(jsonReader.nextString()));
    }
  }
}
