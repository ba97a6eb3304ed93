/*
 * Gson-mapped service code (activity type) that adds a unit and an input format to the fields it
 * inherits from Enumerator. Both fields start as null and are written by chaining methods that
 * return this or by plain setters. equals, hashCode and toString each handle the two own fields
 * and then add the superclass's result.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Service code (activity type).
 */
public class ActivityType extends Enumerator {
  /**
   * Starts as null, so a JSON object without a "unit" key leaves it unset.
   */
  @SerializedName("unit")
  private Unit unit = null;

  @SerializedName("inputFormat")
  private InputFormat inputFormat = null;

  public ActivityType unit(Unit unit) {
    this.unit = unit;
    return this;
  }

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

  public ActivityType inputFormat(InputFormat inputFormat) {
    this.inputFormat = inputFormat;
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

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // Comparing getClass() means a subclass instance is never equal to a plain ActivityType.
      return false;
    }
    ActivityType activityType = (ActivityType) o;
    // super.equals runs only after both own fields match, because && stops at the first false
    // term.
    return Objects.equals(this.unit, activityType.unit) &&
        Objects.equals(this.inputFormat, activityType.inputFormat) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(unit, inputFormat, super.hashCode());
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ActivityType {\n");
    // The superclass's text comes first, indented, before unit and inputFormat.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    inputFormat: ").append(toIndentedString(inputFormat)).append("\n");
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
