/*
 * Lists the eleven kinds an Enumerator or EnumeratorConstraints can have, from project to
 * credit_card, each with the snake-case string used in JSON. Gson uses the nested Adapter for
 * every field of this type, writing getValue and reading through fromValue.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(EnumerationType.Adapter.class)
public enum EnumerationType {
  
  PROJECT("project"),
  
  WORK_PACKAGE("work_package"),
  
  SERVICE_CODE("service_code"),
  
  ABSENCE_TYPE("absence_type"),
  
  EXPENSE_TYPE("expense_type"),
  
  USERFIELD_DEFINITION("userfield_definition"),
  
  CURRENCY("currency"),
  
  TRIP_EXPENSE_TYPE("trip_expense_type"),
  
  ALLOWANCE("allowance"),
  
  COUNTRY("country"),
  
  CREDIT_CARD("credit_card");

  private String value;

  EnumerationType(String value) {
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
   * Linear scan over all eleven constants comparing wire values exactly; "userfield_definition"
   * gives USERFIELD_DEFINITION, and an unknown or null input gives null.
   */
  public static EnumerationType fromValue(String input) {
    for (EnumerationType b : EnumerationType.values()) {
      if (String.valueOf(b.value).equals(input)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<EnumerationType> {
    @Override
    public void write(final JsonWriter jsonWriter, final EnumerationType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EnumerationType read(final JsonReader jsonReader) throws IOException {
      // An unrecognised kind reads as null rather than failing the whole parse.
      return EnumerationType.fromValue(String.valueOf(jsonReader.nextString()));
    }
  }
}
