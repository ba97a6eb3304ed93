/*
 * Maps five expense categories to their lowercase JSON strings; the @JsonAdapter annotation makes
 * Gson use the nested Adapter, which writes getValue() and reads through fromValue.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Meal or lodging a trip expense type stands for.
 */
@JsonAdapter(TripExpenseCategory.Adapter.class)
public enum TripExpenseCategory {
  
  BREAKFAST("breakfast"),
  
  LUNCH("lunch"),
  
  DINNER("dinner"),
  
  LODGING("lodging"),
  
  ENTERTAINMENT("entertainment");

  private String value;

  TripExpenseCategory(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Returns the wire value, so printing LUNCH shows lunch, not the constant name.
    return String.valueOf(value);
  }

  /**
   * Matches the exact, case-sensitive wire value. An unknown or null input returns null.
   */
  public static TripExpenseCategory fromValue(String input) {
    // Linear scan over the five constants; "Lunch" or "LUNCH" does not match "lunch".
    for (TripExpenseCategory b : TripExpenseCategory.values()) {
      if (String.valueOf(b.value).equals(input)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<TripExpenseCategory> {
    @Override
    public void write(final JsonWriter jsonWriter, final TripExpenseCategory enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public TripExpenseCategory read(final JsonReader jsonReader) throws IOException {
      // An unrecognized string such as "snack" becomes a null field instead of a parse error, so
      // callers must handle null.
      return TripExpenseCategory.fromValue(String.valueOf(jsonReader.nextString()));
    }
  }
}
