/*
 * Pairs an entry type with the JSON schema that entries of that type must follow, as Gson maps it
 * from the entryType and entrySchema keys. Fluent setters return this for chaining, and equals,
 * hashCode and toString cover both fields, with equality on the schema left to JSONSchema.equals.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class EntryConstraints {
  
  @SerializedName("entryType")
  private EntryType entryType = null;

  @SerializedName("entrySchema")
  private JSONSchema entrySchema = null;

  /**
   * Art des Eintrags. Z.B. expense
   * @return entryType
  **/
  public EntryType getEntryType() {
    return entryType;
  }

  public void setEntryType(EntryType entryType) {
    this.entryType = entryType;
  }

  /**
   * Sets the type and returns this, e.g. new
   * EntryConstraints().entryType(EntryType.EXPENSE).entrySchema(schema) fills both fields in one
   * expression.
   */
  public EntryConstraints entryType(EntryType entryType) {
    this.entryType = entryType;
    return this;
  }

  /**
   * Schema für den Aufbau des Json des Eintragstyps
   * @return entrySchema
  **/
  public JSONSchema getEntrySchema() {
    return entrySchema;
  }

  public void setEntrySchema(JSONSchema entrySchema) {
    this.entrySchema = entrySchema;
  }

  public EntryConstraints entrySchema(JSONSchema entrySchema) {
    this.entrySchema = entrySchema;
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
    EntryConstraints entryConstraints = (EntryConstraints) o;
    // Objects.equals treats two null fields as equal, so two empty instances are equal and share
    // the hash of Objects.hash(null, null).
    return Objects.equals(this.entryType, entryConstraints.entryType) &&
        Objects.equals(this.entrySchema, entryConstraints.entrySchema);
  }

  @Override
  public int hashCode() {
    return Objects.hash(entryType, entrySchema);
  }


  @Override
  public java.lang.String toString() {
    
    StringBuilder sb = new StringBuilder();
    sb.append("class EntryConstraints {\n");
    
    sb.append("    entryType: ").append(toIndentedString(entryType)).append("\n");
    sb.append("    entrySchema: ").append(toIndentedString(entrySchema)).append("\n");
    sb.append("}");
    
    return sb.toString();
  }


  private java.lang.String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Shifts each following line of a nested value's toString right by four spaces, which keeps a
    // multi-line schema printout indented under its field name.
    return o.toString().replace("\n", "\n    ");
  }

  
}
