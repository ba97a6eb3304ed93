/*
 * Models an absence kind as an enumerator subtype with three extra members: a unit, an input
 * format and a subtype from a fixed list. The nested enum carries its own Gson adapter through
 * @JsonAdapter, so it travels as its lower-case wire string, for example SICKNESS as "sickness".
 * Each field has a getter, a setter and a fluent variant that returns this. equals, hashCode and
 * toString combine these three fields with the inherited state.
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
 * Absence type.
 */
public class AbsenceType extends Enumerator {
  /**
   * Kind of absence.
   */
  @JsonAdapter(SubTypeEnum.Adapter.class)
  public enum SubTypeEnum {
    
    VACATION("vacation"),
    
    SICKNESS("sickness"),
    
    MILITARY("military"),
    
    ACCIDENT("accident"),
    
    EDUCATION("education"),
    
    /**
     * OTHER is an ordinary constant: a wire string outside these six values is not mapped to it
     * but reads as null.
     */
    OTHER("other");

    private String value;

    SubTypeEnum(String value) {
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
    public static SubTypeEnum fromValue(String input) {
      for (SubTypeEnum b : SubTypeEnum.values()) {
        // Exact, case-sensitive comparison: "vacation" gives VACATION, while "Vacation" gives
        // null.
        if (String.valueOf(b.value).equals(input)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<SubTypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SubTypeEnum enumeration) throws IOException {
        // Writes the wire value, not the constant name, so MILITARY becomes "military".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SubTypeEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the value as a string and maps it through fromValue, so an unrecognised string
        // leaves subType null rather than throwing.
        return SubTypeEnum.fromValue(String.valueOf(jsonReader.nextString()));
      }
    }
  }

  
  @SerializedName("unit")
  private Unit unit = null;

  @SerializedName("inputFormat")
  private InputFormat inputFormat = null;

  /**
   * Null until set or read; under Gson's default settings a null field is left out of the written
   * JSON.
   */
  @SerializedName("subType")
  private SubTypeEnum subType = null;

  /**
   * Get unit
   * @return unit
  **/
  public Unit getUnit() {
    return unit;
  }

  public void setUnit(Unit unit) {
    this.unit = unit;
  }

  public AbsenceType unit(Unit unit) {
    this.unit = unit;
    return this;
  }

  /**
   * Get inputFormat
   * @return inputFormat
  **/
  public InputFormat getInputFormat() {
    return inputFormat;
  }

  public void setInputFormat(InputFormat inputFormat) {
    this.inputFormat = inputFormat;
  }

  public AbsenceType inputFormat(InputFormat inputFormat) {
    this.inputFormat = inputFormat;
    return this;
  }

  /**
   * Get subType
   * @return subType
  **/
  public SubTypeEnum getSubType() {
    return subType;
  }

  public void setSubType(SubTypeEnum subType) {
    this.subType = subType;
  }

  public AbsenceType subType(SubTypeEnum subType) {
    this.subType = subType;
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The exact-class check keeps an AbsenceType from equaling another enumerator subtype that has
    // the same inherited fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AbsenceType absenceType = (AbsenceType) o;
    return Objects.equals(this.unit, absenceType.unit) &&
        Objects.equals(this.inputFormat, absenceType.inputFormat) &&
        Objects.equals(this.subType, absenceType.subType) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Combines the own fields with super.hashCode(), matching the fields that equals checks.
    return Objects.hash(unit, inputFormat, subType, super.hashCode());
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AbsenceType {\n");
    // The inherited text goes first, re-indented so its lines nest inside this block.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    inputFormat: ").append(toIndentedString(inputFormat)).append("\n");
    sb.append("    subType: ").append(toIndentedString(subType)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
