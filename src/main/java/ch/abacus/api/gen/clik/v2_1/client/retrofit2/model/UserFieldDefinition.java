/*
 * Data model for a user field definition, which adds to Enumerator an index, a list of enum labels
 * and a JSON schema for the value. Gson maps each field to the JSON name in its SerializedName
 * annotation. Each setter comes in a plain and a fluent form, and addEnumLabelsItem builds the
 * label list on first use. equals, hashCode and toString fold in the Enumerator part via super.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Definition of a user field: its position and the schema of its value.
 */
public class UserFieldDefinition extends Enumerator {
  
  /**
   * The index is a boxed Integer, so an absent index stays null instead of defaulting to 0.
   */
  @SerializedName("index")
  private Integer index = null;

  /**
   * This list is null until it is set or first added to. getEnumLabels returns this same list, not
   * a copy.
   */
  @SerializedName("enumLabels")
  private List<String> enumLabels = null;

  @SerializedName("schema")
  private JSONSchema schema = null;

  /**
   * Get index
   * @return index
  **/
  public Integer getIndex() {
    return index;
  }

  public void setIndex(Integer index) {
    this.index = index;
  }

  public UserFieldDefinition index(Integer index) {
    this.index = index;
    return this;
  }

  /**
   * Get enumLabels
   * @return enumLabels
  **/
  public List<String> getEnumLabels() {
    return enumLabels;
  }

  public void setEnumLabels(List<String> enumLabels) {
    this.enumLabels = enumLabels;
  }

  public UserFieldDefinition enumLabels(List<String> enumLabels) {
    this.enumLabels = enumLabels;
    return this;
  }

  public UserFieldDefinition addEnumLabelsItem(String enumLabelsItem) {
    // The list is created only when none exists, so labels added after setEnumLabels go into the
    // list that was passed to it.
    if (this.enumLabels == null) {
      this.enumLabels = new ArrayList<String>();
    }
    this.enumLabels.add(enumLabelsItem);
    return this;
  }

  /**
   * Get schema
   * @return schema
  **/
  public JSONSchema getSchema() {
    return schema;
  }

  public void setSchema(JSONSchema schema) {
    this.schema = schema;
  }

  public UserFieldDefinition schema(JSONSchema schema) {
    this.schema = schema;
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
    UserFieldDefinition userFieldDefinition = (UserFieldDefinition) o;
    // Lists compare element by element in order, so the same labels in a different order make two
    // definitions unequal.
    return Objects.equals(this.index, userFieldDefinition.index) &&
        Objects.equals(this.enumLabels, userFieldDefinition.enumLabels) &&
        Objects.equals(this.schema, userFieldDefinition.schema) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    return Objects.hash(index, enumLabels, schema, super.hashCode());
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserFieldDefinition {\n");
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    index: ").append(toIndentedString(index)).append("\n");
    sb.append("    enumLabels: ").append(toIndentedString(enumLabels)).append("\n");
    sb.append("    schema: ").append(toIndentedString(schema)).append("\n");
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
