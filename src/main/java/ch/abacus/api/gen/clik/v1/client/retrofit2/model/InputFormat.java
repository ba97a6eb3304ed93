/*
 * Lists the two input formats, SCALAR and RANGE, and has Gson read and write each as its plain
 * string value through the nested Adapter named in @JsonAdapter.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * InputFormat, serialized by its string value
 */
@JsonAdapter(InputFormat.Adapter.class)
public enum InputFormat {
  
  SCALAR("SCALAR"),
  
  RANGE("RANGE");

  private String value;

  InputFormat(String value) {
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
   * Scans the constants in turn and matches the exact, case-sensitive value. Any other text, such
   * as "scalar" or "RANGES", returns null rather than throwing.
   */
  public static InputFormat fromValue(String text) {
    for (InputFormat b : InputFormat.values()) {
      if (String.valueOf(b.value).equals(text)) {
        return b;
      }
    }
    return null;
  }

  public static class Adapter extends TypeAdapter<InputFormat> {
    @Override
    public void write(final JsonWriter jsonWriter, final InputFormat enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public InputFormat read(final JsonReader jsonReader) throws IOException {
      // Passes the JSON string to fromValue, so an unknown value becomes a null field instead of
      // an error.
      String value = String.valueOf(jsonReader.nextString());
      return InputFormat.fromValue(value);
    }
  }
}
