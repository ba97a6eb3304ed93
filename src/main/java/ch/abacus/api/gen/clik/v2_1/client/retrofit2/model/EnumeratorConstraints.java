/*
 * Collects the validation rules for one master data item, identified by kind and id: an entry
 * schema, named collection schemas and named combination constraints. The two maps start as null
 * and are created as insertion-ordered LinkedHashMaps on the first put…Item call, while the map
 * setters store the caller's map as given. equals, hashCode and toString cover all five fields,
 * and map equality follows Map.equals, which ignores entry order.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class EnumeratorConstraints {
  
  @SerializedName("enumeratorType")
  private EnumerationType enumeratorType = null;

  @SerializedName("enumeratorId")
  private String enumeratorId = null;

  @SerializedName("entrySchema")
  private JSONSchema entrySchema = null;

  @SerializedName("collectionSchemas")
  private Map<java.lang.String, JSONSchema> collectionSchemas = null;

  @SerializedName("combinationConstraints")
  private Map<java.lang.String, CombinationConstraintEntry> combinationConstraints = null;

  /**
   * Art des Stammdatums
   * @return enumeratorType
  **/
  public EnumerationType getEnumeratorType() {
    return enumeratorType;
  }

  public void setEnumeratorType(EnumerationType enumeratorType) {
    this.enumeratorType = enumeratorType;
  }

  public EnumeratorConstraints enumeratorType(EnumerationType enumeratorType) {
    this.enumeratorType = enumeratorType;
    return this;
  }

  /**
   * Id des Stammdatums
   * @return enumeratorId
  **/
  public String getEnumeratorId() {
    return enumeratorId;
  }

  public void setEnumeratorId(String enumeratorId) {
    this.enumeratorId = enumeratorId;
  }

  public EnumeratorConstraints enumeratorId(String enumeratorId) {
    this.enumeratorId = enumeratorId;
    return this;
  }

  /**
   * Schema für den Aufbau des Json des Stammdatums
   * @return entrySchema
  **/
  public JSONSchema getEntrySchema() {
    return entrySchema;
  }

  public void setEntrySchema(JSONSchema entrySchema) {
    this.entrySchema = entrySchema;
  }

  public EnumeratorConstraints entrySchema(JSONSchema entrySchema) {
    this.entrySchema = entrySchema;
    return this;
  }

  /**
   * Schemas für den Aufbau von Collection-Daten
   * @return collectionSchemas
  **/
  public Map<java.lang.String, JSONSchema> getCollectionSchemas() {
    return collectionSchemas;
  }

  public void setCollectionSchemas(Map<java.lang.String, JSONSchema> collectionSchemas) {
    this.collectionSchemas = collectionSchemas;
  }

  /**
   * Stores the given map itself, not a copy, so later putCollectionSchemasItem calls write into
   * the caller's map and throw UnsupportedOperationException if that map is unmodifiable.
   */
  public EnumeratorConstraints collectionSchemas(Map<java.lang.String, JSONSchema> collectionSchemas) {
    this.collectionSchemas = collectionSchemas;
    return this;
  }

  public EnumeratorConstraints putCollectionSchemasItem(java.lang.String key, JSONSchema collectionSchemasItem) {
    if (this.collectionSchemas == null) {
      this.collectionSchemas = null;
    }
    // Creates the map only on the first put, choosing LinkedHashMap so toString and iteration keep
    // keys in insertion order.
    if (this.collectionSchemas == null) {
      this.collectionSchemas = new LinkedHashMap<java.lang.String, JSONSchema>();
    }
    // Map.put replaces the value of a key already present, so putting "a" twice keeps one entry
    // holding the second schema.
    this.collectionSchemas.put(key, collectionSchemasItem);
    return this;
  }

  /**
   * Kombinationsbedingungen für Anwendungsbedingungen von Collections bzg. Entries
   * @return combinationConstraints
  **/
  public Map<java.lang.String, CombinationConstraintEntry> getCombinationConstraints() {
    return combinationConstraints;
  }

  public void setCombinationConstraints(Map<java.lang.String, CombinationConstraintEntry> combinationConstraints) {
    this.combinationConstraints = combinationConstraints;
  }

  public EnumeratorConstraints combinationConstraints(Map<java.lang.String, CombinationConstraintEntry> combinationConstraints) {
    this.combinationConstraints = combinationConstraints;
    return this;
  }

  public EnumeratorConstraints putCombinationConstraintsItem(java.lang.String key, CombinationConstraintEntry combinationConstraintsItem) {
    if (this.combinationConstraints == null) {
      this.combinationConstraints = null;
    }
    if (this.combinationConstraints == null) {
      // Same lazy creation as for collectionSchemas; each put after the first adds to this one
      // map.
      this.combinationConstraints = new LinkedHashMap<java.lang.String, CombinationConstraintEntry>();
    }
    // A duplicate key overwrites its earlier combination constraint rather than adding a second
    // entry.
    this.combinationConstraints.put(key, combinationConstraintsItem);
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
    EnumeratorConstraints enumeratorConstraints = (EnumeratorConstraints) o;
    // Maps compare by entries regardless of order, so a LinkedHashMap built by puts equals a map
    // Gson read with the same keys and values.
    return Objects.equals(this.enumeratorType, enumeratorConstraints.enumeratorType) &&
        Objects.equals(this.enumeratorId, enumeratorConstraints.enumeratorId) &&
        Objects.equals(this.entrySchema, enumeratorConstraints.entrySchema) &&
        Objects.equals(this.collectionSchemas, enumeratorConstraints.collectionSchemas) &&
        Objects.equals(this.combinationConstraints, enumeratorConstraints.combinationConstraints);
  }

  @Override
  public int hashCode() {
    return Objects.hash(enumeratorType, enumeratorId, entrySchema, collectionSchemas, combinationConstraints);
  }


  @Override
  public java.lang.String toString() {
    
    StringBuilder sb = new StringBuilder();
    sb.append("class EnumeratorConstraints {\n");
    
    sb.append("    enumeratorType: ").append(toIndentedString(enumeratorType)).append("\n");
    sb.append("    enumeratorId: ").append(toIndentedString(enumeratorId)).append("\n");
    sb.append("    entrySchema: ").append(toIndentedString(entrySchema)).append("\n");
    sb.append("    collectionSchemas: ").append(toIndentedString(collectionSchemas)).append("\n");
    sb.append("    combinationConstraints: ").append(toIndentedString(combinationConstraints)).append("\n");
    sb.append("}");
    
    return sb.toString();
  }


  private java.lang.String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents the continuation lines of a nested value, such as a map whose schemas print over
    // several lines, by four spaces.
    return o.toString().replace("\n", "\n    ");
  }

  
}
