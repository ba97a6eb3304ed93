/*
 * Holds one collection record as Gson reads and writes it in JSON: each @SerializedName binds a
 * field to its JSON key, and the type and status fields go through the string adapters of their
 * own enums. Each of the four properties has a getter, a plain setter and a fluent setter that
 * returns this object for chaining. equals, hashCode and toString all cover the same four fields,
 * so two instances read from the same JSON compare equal and hash alike.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class EntryCollection {
  
  @SerializedName("id")
  private String id = null;

  @SerializedName("type")
  private EntryCollectionType type = null;

  @SerializedName("status")
  private EntryCollectionStatus status = null;

  @SerializedName("validationError")
  private ConstraintViolation validationError = null;

  /**
   * Id der Collection
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Returns this instance so setters chain, e.g. new
   * EntryCollection().id("c1").status(EntryCollectionStatus.APPROVED) sets both fields on one
   * object.
   */
  public EntryCollection id(String id) {
    this.id = id;
    return this;
  }

  /**
   * Art der Collection
   * @return type
  **/
  public EntryCollectionType getType() {
    return type;
  }

  public void setType(EntryCollectionType type) {
    this.type = type;
  }

  public EntryCollection type(EntryCollectionType type) {
    this.type = type;
    return this;
  }

  /**
   * Status der Collection
   * @return status
  **/
  public EntryCollectionStatus getStatus() {
    return status;
  }

  public void setStatus(EntryCollectionStatus status) {
    this.status = status;
  }

  public EntryCollection status(EntryCollectionStatus status) {
    this.status = status;
    return this;
  }

  /**
   * Validierungsfehler bei Verletzung von Constraints
   * @return validationError
  **/
  public ConstraintViolation getValidationError() {
    return validationError;
  }

  public void setValidationError(ConstraintViolation validationError) {
    this.validationError = validationError;
  }

  public EntryCollection validationError(ConstraintViolation validationError) {
    this.validationError = validationError;
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of a subclass never equals
    // a plain EntryCollection.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EntryCollection entryCollection = (EntryCollection) o;
    return Objects.equals(this.id, entryCollection.id) &&
        Objects.equals(this.type, entryCollection.type) &&
        Objects.equals(this.status, entryCollection.status) &&
        Objects.equals(this.validationError, entryCollection.validationError);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, type, status, validationError);
  }


  @Override
  public java.lang.String toString() {
    
    StringBuilder sb = new StringBuilder();
    sb.append("class EntryCollection {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    validationError: ").append(toIndentedString(validationError)).append("\n");
    sb.append("}");
    
    return sb.toString();
  }


  private java.lang.String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces so a nested object's multi-line toString
    // lines up under its field, e.g. "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n
    // }".
    return o.toString().replace("\n", "\n    ");
  }

  
}
