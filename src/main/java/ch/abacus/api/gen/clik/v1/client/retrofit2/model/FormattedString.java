/*
 * Carries a format string as a numeric id, a default pattern and a list of arguments, mapped to
 * and from JSON by Gson through the @SerializedName keys. Fields are filled by fluent methods that
 * return this, by setters, or, for the argument list, one item at a time. equals, hashCode and
 * toString are all built from the same three fields.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * FormattedString
 */

public class FormattedString {
  @SerializedName("formatStringId")
  private Integer formatStringId = null;

  @SerializedName("defaultFormatString")
  private String defaultFormatString = null;

  /**
   * The element type is Object, so Gson picks each argument's Java type from the JSON itself:
   * strings, booleans, nested maps or lists, and numbers as Double under its default handling.
   */
  @SerializedName("formatStringArgs")
  private List<Object> formatStringArgs = null;

  public FormattedString formatStringId(Integer formatStringId) {
    this.formatStringId = formatStringId;
    return this;
  }

   /**
   * Get formatStringId
   * @return formatStringId
  **/
  public Integer getFormatStringId() {
    return formatStringId;
  }

  public void setFormatStringId(Integer formatStringId) {
    this.formatStringId = formatStringId;
  }

  public FormattedString defaultFormatString(String defaultFormatString) {
    this.defaultFormatString = defaultFormatString;
    return this;
  }

   /**
   * Get defaultFormatString
   * @return defaultFormatString
  **/
  public String getDefaultFormatString() {
    return defaultFormatString;
  }

  public void setDefaultFormatString(String defaultFormatString) {
    this.defaultFormatString = defaultFormatString;
  }

  /**
   * Keeps the caller's list itself, so later edits to that list change these arguments.
   */
  public FormattedString formatStringArgs(List<Object> formatStringArgs) {
    this.formatStringArgs = formatStringArgs;
    return this;
  }

  /**
   * Creates an ArrayList on the first call, then appends the item. Order follows the calls and
   * duplicates or null items are kept: add("x") then add(3) gives ["x", 3].
   */
  public FormattedString addFormatStringArgsItem(Object formatStringArgsItem) {
    if (this.formatStringArgs == null) {
      this.formatStringArgs = new ArrayList<Object>();
    }
    if (this.formatStringArgs == null) {
      this.formatStringArgs = new ArrayList<Object>();
    }
    this.formatStringArgs.add(formatStringArgsItem);
    return this;
  }

   /**
   * Get formatStringArgs
   * @return formatStringArgs
  **/
  public List<Object> getFormatStringArgs() {
    return formatStringArgs;
  }

  public void setFormatStringArgs(List<Object> formatStringArgs) {
    this.formatStringArgs = formatStringArgs;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FormattedString formattedString = (FormattedString) o;
    // List equality is order-sensitive, so arguments [1, 2] and [2, 1] make two otherwise equal
    // objects unequal.
    return Objects.equals(this.formatStringId, formattedString.formatStringId) &&
        Objects.equals(this.defaultFormatString, formattedString.defaultFormatString) &&
        Objects.equals(this.formatStringArgs, formattedString.formatStringArgs);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(formatStringId, defaultFormatString, formatStringArgs);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class FormattedString {\n");
    
    sb.append("    formatStringId: ").append(toIndentedString(formatStringId)).append("\n");
    sb.append("    defaultFormatString: ").append(toIndentedString(defaultFormatString)).append("\n");
    sb.append("    formatStringArgs: ").append(toIndentedString(formatStringArgs)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each newline so nested multi-line output stays indented under its
    // field label.
    return o.toString().replace("\n", "\n    ");
  }

}
