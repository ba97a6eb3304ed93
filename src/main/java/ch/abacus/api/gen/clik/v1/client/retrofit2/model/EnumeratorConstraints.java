/*
 * Holds the constraints for one enumerator, identified by its type and id, as a Gson-mapped model;
 * each field's @SerializedName gives the JSON key used for reading and writing. Each field can be
 * set through a fluent method that returns this for chaining, or through a plain setter. The
 * combination-constraints map can also be grown one key at a time. equals, hashCode and toString
 * are all built from the same four fields, so instances with equal field values compare equal and
 * hash alike.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * EnumeratorConstraints
 */

public class EnumeratorConstraints {
  @SerializedName("enumeratorType")
  private EnumerationType enumeratorType = null;

  @SerializedName("enumeratorId")
  private String enumeratorId = null;

  @SerializedName("entrySchema")
  private JSONSchema entrySchema = null;

  @SerializedName("combinationConstraints")
  private Map<String, CombinationConstraintEntry> combinationConstraints = null;

  public EnumeratorConstraints enumeratorType(EnumerationType enumeratorType) {
    this.enumeratorType = enumeratorType;
    return this;
  }

   /**
   * Get enumeratorType
   * @return enumeratorType
  **/
  public EnumerationType getEnumeratorType() {
    return enumeratorType;
  }

  public void setEnumeratorType(EnumerationType enumeratorType) {
    this.enumeratorType = enumeratorType;
  }

  public EnumeratorConstraints enumeratorId(String enumeratorId) {
    this.enumeratorId = enumeratorId;
    return this;
  }

   /**
   * Get enumeratorId
   * @return enumeratorId
  **/
  public String getEnumeratorId() {
    return enumeratorId;
  }

  public void setEnumeratorId(String enumeratorId) {
    this.enumeratorId = enumeratorId;
  }

  public EnumeratorConstraints entrySchema(JSONSchema entrySchema) {
    this.entrySchema = entrySchema;
    return this;
  }

   /**
   * Get entrySchema
   * @return entrySchema
  **/
  public JSONSchema getEntrySchema() {
    return entrySchema;
  }

  public void setEntrySchema(JSONSchema entrySchema) {
    this.entrySchema = entrySchema;
  }

  /**
   * Stores the caller's map itself, not a copy, so later changes the caller makes to that map show
   * up here.
   */
  public EnumeratorConstraints combinationConstraints(Map<String, CombinationConstraintEntry> combinationConstraints) {
    this.combinationConstraints = combinationConstraints;
    return this;
  }

  /**
   * Creates a map on first use, then adds the entry. Putting an existing key replaces its value:
   * put("a", x) then put("a", y) leaves one entry, "a" mapped to y.
   */
  public EnumeratorConstraints putCombinationConstraintsItem(String key, CombinationConstraintEntry combinationConstraintsItem) {
    if (this.combinationConstraints == null) {
      this.combinationConstraints = null;
    }
    if (this.combinationConstraints == null) {
      // A LinkedHashMap keeps keys in insertion order, so toString and JSON output list them in
      // the order they were added.
      this.combinationConstraints = new LinkedHashMap<String, CombinationConstraintEntry>();
    }
    this.combinationConstraints.put(key, combinationConstraintsItem);
    return this;
  }

   /**
   * Get combinationConstraints
   * @return combinationConstraints
  **/
  public Map<String, CombinationConstraintEntry> getCombinationConstraints() {
    // Returns the live map, or null if nothing was ever set or put.
    return combinationConstraints;
  }

  public void setCombinationConstraints(Map<String, CombinationConstraintEntry> combinationConstraints) {
    this.combinationConstraints = combinationConstraints;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of a subclass never equals
    // an instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EnumeratorConstraints enumeratorConstraints = (EnumeratorConstraints) o;
    // Objects.equals treats two nulls as equal. The maps are compared entry by entry, regardless
    // of their iteration order.
    return Objects.equals(this.enumeratorType, enumeratorConstraints.enumeratorType) &&
        Objects.equals(this.enumeratorId, enumeratorConstraints.enumeratorId) &&
        Objects.equals(this.entrySchema, enumeratorConstraints.entrySchema) &&
        Objects.equals(this.combinationConstraints, enumeratorConstraints.combinationConstraints);
  }

  @Override
  public int hashCode() {
    return Objects.hash(enumeratorType, enumeratorId, entrySchema, combinationConstraints);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class EnumeratorConstraints {\n");
    
    sb.append("    enumeratorType: ").append(toIndentedString(enumeratorType)).append("\n");
    sb.append("    enumeratorId: ").append(toIndentedString(enumeratorId)).append("\n");
    sb.append("    entrySchema: ").append(toIndentedString(entrySchema)).append("\n");
    sb.append("    combinationConstraints: ").append(toIndentedString(combinationConstraints)).append("\n");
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
    // Pushes every line after the first four spaces deeper, so a nested object's multi-line
    // toString lines up under its field name.
    return o.toString().replace("\n", "\n    ");
  }

}
