/*
 * Holds one master-data item as Gson reads it: an id, a custom identifier, its kind, a display
 * label and a category label. Currency and ExpenseType extend it, and their equals, hashCode and
 * toString call up to the ones here. As a result, these five fields take part in every comparison
 * of those subclasses. Fields are set either through chaining methods that return this or through
 * plain setters.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One master-data item. The type member selects the subclass, for example Project for "project".
 */
public class Enumerator {
  @SerializedName("id")
  private String id = null;

  @SerializedName("customId")
  private String customId = null;

  /**
   * Decoded by EnumerationType's adapter, so an unknown kind string leaves null here.
   */
  @SerializedName("type")
  private EnumerationType type = null;

  @SerializedName("label")
  private String label = null;

  @SerializedName("categoryLabel")
  private String categoryLabel = null;

  public Enumerator id(String id) {
    this.id = id;
    return this;
  }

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

  public Enumerator customId(String customId) {
    this.customId = customId;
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

  public Enumerator type(EnumerationType type) {
    this.type = type;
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

  public Enumerator label(String label) {
    this.label = label;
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

  public Enumerator categoryLabel(String categoryLabel) {
    this.categoryLabel = categoryLabel;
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

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Requires the same runtime class, so an ExpenseType and a Currency with identical fields
    // still compare unequal, as does either one against a plain Enumerator.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Enumerator enumerator = (Enumerator) o;
    // Every field must match, null to null included; customId and categoryLabel count even when
    // both ids agree.
    return Objects.equals(this.id, enumerator.id) &&
        Objects.equals(this.customId, enumerator.customId) &&
        Objects.equals(this.type, enumerator.type) &&
        Objects.equals(this.label, enumerator.label) &&
        Objects.equals(this.categoryLabel, enumerator.categoryLabel);
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals; subclasses mix this result into their own hash.
    return Objects.hash(id, customId, type, label, categoryLabel);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    // Subclasses embed this block inside theirs, indented by four spaces, so the subclass name
    // shows first and this block appears nested under it.
    sb.append("class Enumerator {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    customId: ").append(toIndentedString(customId)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    label: ").append(toIndentedString(label)).append("\n");
    sb.append("    categoryLabel: ").append(toIndentedString(categoryLabel)).append("\n");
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
