/*
 * Data model for a unit of a quantity: a code from a fixed set plus a free descriptive name. The
 * nested CodeEnum maps each constant to its wire string, and its Gson Adapter writes and reads
 * that string, so the JSON carries "km" rather than the constant name KM. The fluent setters
 * return this for chaining, and equals, hashCode and toString cover both fields.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * Unit of a quantity.
 */
public class Unit {
  /**
   * Code of the unit; "1" counts pieces.
   */
  @JsonAdapter(CodeEnum.Adapter.class)
  public enum CodeEnum {
    
    D("d"),
    
    H("h"),
    
    MIN("min"),
    
    KM("km"),
    
    /**
     * The wire value "1" cannot be a Java identifier, so the constant has the name _1, but it is
     * still written and read as "1".
     */
    _1("1");

    private String value;

    CodeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Because this returns the wire value, the toString of a Unit prints "km" for KM instead of
      // the constant name.
      return String.valueOf(value);
    }

    /**
     * Matches the exact, case-sensitive wire value. An unknown or null input returns null.
     */
    public static CodeEnum fromValue(String input) {
      // This is a linear scan over the five constants. For example, "km" yields KM, while "KM" or
      // "Km" yields null.
      for (CodeEnum b : CodeEnum.values()) {
        if (String.valueOf(b.value).equals(input)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<CodeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final CodeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public CodeEnum read(final JsonReader jsonReader) throws IOException {
        // A code the enum does not list ends up as a null field instead of a parse failure.
        return CodeEnum.fromValue(String.valueOf(jsonReader.nextString()));
      }
    }
  }

  
  @SerializedName("code")
  private CodeEnum code = null;

  @SerializedName("descriptiveName")
  private String descriptiveName = null;

  /**
   * Get code
   * @return code
  **/
  public CodeEnum getCode() {
    return code;
  }

  public void setCode(CodeEnum code) {
    this.code = code;
  }

  public Unit code(CodeEnum code) {
    this.code = code;
    return this;
  }

  /**
   * Get descriptiveName
   * @return descriptiveName
  **/
  public String getDescriptiveName() {
    return descriptiveName;
  }

  public void setDescriptiveName(String descriptiveName) {
    this.descriptiveName = descriptiveName;
  }

  public Unit descriptiveName(String descriptiveName) {
    this.descriptiveName = descriptiveName;
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Unit unit = (Unit) o;
    return Objects.equals(this.code, unit.code) &&
        Objects.equals(this.descriptiveName, unit.descriptiveName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(code, descriptiveName);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Unit {\n");
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
    sb.append("    descriptiveName: ").append(toIndentedString(descriptiveName)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    // Example: a nested object whose text is "class X {\n    a: 1\n}" comes back with each inner
    // line indented four more spaces, so it lines up under its field label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
