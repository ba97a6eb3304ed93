package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Set of ids as a list: each element is a single id (a string or a number) or an inclusive range
 * of two ids. Ranges are held as Java arrays of two elements, for example
 * {@code [["10","12"], "15", "H99"]}. Gson reads and writes it through {@link Adapter}, which the
 * API's Gson setup registers.
 */
public class SparseIdArray extends ArrayList<Object> {

  /**
   * Reads nested JSON arrays as Object[] (strings stay strings, numbers become Long, BigInteger or
   * BigDecimal), so a range is always an array; writes elements by their runtime type.
   */
  public static class Adapter extends TypeAdapter<SparseIdArray> {
    private static final Gson GSON = new Gson();

    @Override
    public void write(final JsonWriter jsonWriter, final SparseIdArray value) throws IOException {
      jsonWriter.beginArray();
      for (Object item : value) {
        if (item == null) {
          jsonWriter.nullValue();
        } else {
          GSON.toJson(item, item.getClass(), jsonWriter);
        }
      }
      jsonWriter.endArray();
    }

    @Override
    public SparseIdArray read(final JsonReader jsonReader) throws IOException {
      final JsonArray array = GSON.fromJson(jsonReader, JsonArray.class);
      final SparseIdArray result = new SparseIdArray();
      for (JsonElement element : array) {
        result.add(toItem(element));
      }
      return result;
    }

    private static Object toItem(JsonElement element) {
      if (element == null || element.isJsonNull()) {
        return null;
      }
      if (element.isJsonArray()) {
        final JsonArray range = element.getAsJsonArray();
        final Object[] items = new Object[range.size()];
        for (int i = 0; i < items.length; ++i) {
          items[i] = toItem(range.get(i));
        }
        return items;
      }
      if (element.isJsonPrimitive()) {
        final JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
          // Integral ids keep their digits, so 15 reads as the Long 15, not 15.0.
          final String number = primitive.getAsString();
          if (number.matches("-?[0-9]+")) {
            final BigInteger integer = new BigInteger(number);
            return integer.bitLength() < 64 ? (Object) integer.longValue() : integer;
          }
          return new BigDecimal(number);
        }
        if (primitive.isBoolean()) {
          return primitive.getAsBoolean();
        }
        return primitive.getAsString();
      }
      throw new IllegalArgumentException("Unsupported sparse array item: " + element);
    }
  }
}
