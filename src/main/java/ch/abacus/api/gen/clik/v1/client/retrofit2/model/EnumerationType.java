/*
 * Lists the seven kinds of master-data item and converts each to and from its JSON string through
 * the nested adapter. Enumerator stores one of these in its type field.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Kind of master-data item. The wire value is the lower-case snake_case form of the constant name.
 */
@JsonAdapter(EnumerationType.Adapter.class)
public enum EnumerationType {
  
  PROJECT("project"),
  
  WORK_PACKAGE("work_package"),
  
  SERVICE_CODE("service_code"),
  
  ABSENCE_TYPE("absence_type"),
  
  EXPENSE_TYPE("expense_type"),
  
  USERFIELD_DEFINITION("userfield_definition"),
  
  CURRENCY("currency");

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
   * Matches the exact, case-sensitive wire value. An unknown or null input returns null.
   */
  public static EnumerationType fromValue(String input) {
    // Compares the input against the seven constants in declaration order, so "workPackage"
    // matches none and returns null.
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
      // Emits getValue, so USERFIELD_DEFINITION is written as "userfield_definition".
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public EnumerationType read(final JsonReader jsonReader) throws IOException {
      // Any string outside the seven wire values decodes to null instead of raising an error.
      return EnumerationType.fromValue(String.valueOf(jsonReader.nextString()));
    }
  }
}
