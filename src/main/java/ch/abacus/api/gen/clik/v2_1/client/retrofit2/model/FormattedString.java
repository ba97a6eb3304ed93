/*
 * Carries a message as a format-string id, a default format string and the arguments for its
 * placeholders, as Gson maps them from JSON. Arguments are untyped objects, so their Java types
 * depend on the JSON: with Gson's default settings numbers become Double, strings String and
 * nested objects maps. Fluent setters and addFormatStringArgsItem return this for chaining, and
 * equals, hashCode and toString cover all three fields.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FormattedString {
  
  @SerializedName("formatStringId")
  private Integer formatStringId = null;

  @SerializedName("defaultFormatString")
  private String defaultFormatString = null;

  @SerializedName("formatStringArgs")
  private List<Object> formatStringArgs = null;

  /**
   * Id des FormatString
   * @return formatStringId
  **/
  public Integer getFormatStringId() {
    return formatStringId;
  }

  public void setFormatStringId(Integer formatStringId) {
    this.formatStringId = formatStringId;
  }

  public FormattedString formatStringId(Integer formatStringId) {
    this.formatStringId = formatStringId;
    return this;
  }

  /**
   * Standardwert der formatted message
   * @return defaultFormatString
  **/
  public String getDefaultFormatString() {
    return defaultFormatString;
  }

  public void setDefaultFormatString(String defaultFormatString) {
    this.defaultFormatString = defaultFormatString;
  }

  public FormattedString defaultFormatString(String defaultFormatString) {
    this.defaultFormatString = defaultFormatString;
    return this;
  }

  /**
   * Inhalt/Parameter die in die Liste der Placeholders eingesetzt werden sollen
   * @return formatStringArgs
  **/
  public List<Object> getFormatStringArgs() {
    return formatStringArgs;
  }

  /**
   * Stores the list passed in, so items added afterwards through addFormatStringArgsItem go into
   * that same list.
   */
  public void setFormatStringArgs(List<Object> formatStringArgs) {
    this.formatStringArgs = formatStringArgs;
  }

  public FormattedString formatStringArgs(List<Object> formatStringArgs) {
    this.formatStringArgs = formatStringArgs;
    return this;
  }

  /**
   * Creates an ArrayList on the first call and appends in call order, so
   * addFormatStringArgsItem("x").addFormatStringArgsItem(2) yields ["x", 2]; null items are
   * appended as well.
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

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    FormattedString formattedString = (FormattedString) o;
    // List equality is order-sensitive, so args [1, 2] and [2, 1] make two otherwise identical
    // messages unequal; an argument added as Integer 3 also differs from the Double 3.0 that
    // default Gson reads for JSON 3.
    return Objects.equals(this.formatStringId, formattedString.formatStringId) &&
        Objects.equals(this.defaultFormatString, formattedString.defaultFormatString) &&
        Objects.equals(this.formatStringArgs, formattedString.formatStringArgs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(formatStringId, defaultFormatString, formatStringArgs);
  }


  @Override
  public java.lang.String toString() {
    
    StringBuilder sb = new StringBuilder();
    sb.append("class FormattedString {\n");
    
    sb.append("    formatStringId: ").append(toIndentedString(formatStringId)).append("\n");
    sb.append("    defaultFormatString: ").append(toIndentedString(defaultFormatString)).append("\n");
    sb.append("    formatStringArgs: ").append(toIndentedString(formatStringArgs)).append("\n");
    sb.append("}");
    
    return sb.toString();
  }


  private java.lang.String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  
}
