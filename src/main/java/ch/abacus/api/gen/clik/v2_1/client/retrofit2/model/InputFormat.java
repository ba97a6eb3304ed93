/*
 * Lists the two input formats, SCALAR and RANGE, whose JSON strings are the upper-case constant
 * names themselves, and converts them through the nested Gson adapter.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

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
   * Matches exactly, so "RANGE" gives RANGE while "range" or null gives null.
   */
  public static InputFormat fromValue(String input) {
    for (InputFormat b : InputFormat.values()) {
      if (String.valueOf(b.value).equals(input)) {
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
      // An unknown format string reads as null.
      return InputFormat.fromValue(String.valueOf(jsonReader.nextString()));
    }
  }
}
