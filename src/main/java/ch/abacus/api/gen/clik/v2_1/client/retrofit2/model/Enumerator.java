/*
 * Describes one selectable master data item as Gson maps it from JSON: a system id, a custom
 * identifier, its kind as an EnumerationType, a label and a category label. Each property has a
 * getter, a setter and a fluent variant that returns this, so an item can be built in one chained
 * expression. equals and hashCode compare all five fields, so two items with the same id but
 * different labels are not equal.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Enumerator {
  
  @SerializedName("id")
  private String id = null;

  @SerializedName("customId")
  private String customId = null;

  @SerializedName("type")
  private EnumerationType type = null;

  @SerializedName("label")
  private String label = null;

  @SerializedName("categoryLabel")
  private String categoryLabel = null;

  /**
   * Id des Stammdatums
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Enumerator id(String id) {
    this.id = id;
    return this;
  }

  /**
   * Benutzerdefinierter Identifier
   * @return customId
  **/
  public String getCustomId() {
    return customId;
  }

  public void setCustomId(String customId) {
    this.customId = customId;
  }

  public Enumerator customId(String customId) {
    this.customId = customId;
    return this;
  }

  /**
   * Art des Stammdatums
   * @return type
  **/
  public EnumerationType getType() {
    return type;
  }

  public void setType(EnumerationType type) {
    this.type = type;
  }

  /**
   * Takes the enum constant itself; to set it from a wire string such as "currency", pass
   * EnumerationType.fromValue("currency"), which yields null for unknown text.
   */
  public Enumerator type(EnumerationType type) {
    this.type = type;
    return this;
  }

  /**
   * Bezeichnung des Stammdatums
   * @return label
  **/
  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public Enumerator label(String label) {
    this.label = label;
    return this;
  }

  /**
   * Kategorie des Stammdatums
   * @return categoryLabel
  **/
  public String getCategoryLabel() {
    return categoryLabel;
  }

  public void setCategoryLabel(String categoryLabel) {
    this.categoryLabel = categoryLabel;
  }

  public Enumerator categoryLabel(String categoryLabel) {
    this.categoryLabel = categoryLabel;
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
    Enumerator enumerator = (Enumerator) o;
    return Objects.equals(this.id, enumerator.id) &&
        Objects.equals(this.customId, enumerator.customId) &&
        Objects.equals(this.type, enumerator.type) &&
        Objects.equals(this.label, enumerator.label) &&
        Objects.equals(this.categoryLabel, enumerator.categoryLabel);
  }

  @Override
  public int hashCode() {
    // Combines the same five fields that equals compares, so equal instances hash alike; changing
    // a field after using an instance as a HashSet element or HashMap key changes its hash.
    return Objects.hash(id, customId, type, label, categoryLabel);
  }


  @Override
  public java.lang.String toString() {
    
    StringBuilder sb = new StringBuilder();
    sb.append("class Enumerator {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    customId: ").append(toIndentedString(customId)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    label: ").append(toIndentedString(label)).append("\n");
    sb.append("    categoryLabel: ").append(toIndentedString(categoryLabel)).append("\n");
    sb.append("}");
    
    return sb.toString();
  }


  private java.lang.String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Returns "null" for a missing field and otherwise indents continuation lines by four spaces
    // to nest them under the field.
    return o.toString().replace("\n", "\n    ");
  }

  
}
