/*
 * Holds the fields every entry shares and binds each one to a JSON member of the same name through
 * Gson's @SerializedName. Each field has a getter, a setter and a fluent method that assigns the
 * value and returns this, so calls can chain; putUserFieldsItem creates its map on first use.
 * equals and hashCode cover all eight fields and require the exact same runtime class, and
 * subclasses such as Expense fold these results into their own through super calls. toString
 * builds a nested, indented text form through toIndentedString.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Base of all entries. The type member selects the subclass: Activity, Expense or TripExpense.
 */
public class Entry {
  
  /**
   * Every field starts as null, which stands for a value that was never set or a member the parsed
   * JSON did not contain.
   */
  @SerializedName("id")
  private String id = null;

  @SerializedName("type")
  private EntryType type = null;

  @SerializedName("status")
  private EntryStatus status = null;

  @SerializedName("collectionId")
  private String collectionId = null;

  /**
   * Both dates are kept as raw strings; nothing here parses or checks their format, so equals
   * compares them character by character.
   */
  @SerializedName("creationDate")
  private String creationDate = null;

  @SerializedName("modificationDate")
  private String modificationDate = null;

  /**
   * Values are typed Object, so equality of two entries depends on the runtime types stored in
   * each map.
   */
  @SerializedName("userFields")
  private Map<String, Object> userFields = null;

  @SerializedName("validationError")
  private ConstraintViolation validationError = null;

  /**
   * Get id
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Returns Entry, not the subclass type, so on an Expense the Expense fluent methods must come
   * first: new Expense().amount(x).id("a") compiles, but new Expense().id("a").amount(x) does not.
   */
  public Entry id(String id) {
    this.id = id;
    return this;
  }

  /**
   * Get type
   * @return type
  **/
  public EntryType getType() {
    return type;
  }

  public void setType(EntryType type) {
    this.type = type;
  }

  public Entry type(EntryType type) {
    this.type = type;
    return this;
  }

  /**
   * Get status
   * @return status
  **/
  public EntryStatus getStatus() {
    return status;
  }

  public void setStatus(EntryStatus status) {
    this.status = status;
  }

  public Entry status(EntryStatus status) {
    this.status = status;
    return this;
  }

  /**
   * Id der Collection (z.B. Reise), zu der der Eintrag gehört
   * @return collectionId
  **/
  public String getCollectionId() {
    return collectionId;
  }

  public void setCollectionId(String collectionId) {
    this.collectionId = collectionId;
  }

  public Entry collectionId(String collectionId) {
    this.collectionId = collectionId;
    return this;
  }

  /**
   * Get creationDate
   * @return creationDate
  **/
  public String getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }

  public Entry creationDate(String creationDate) {
    this.creationDate = creationDate;
    return this;
  }

  /**
   * Get modificationDate
   * @return modificationDate
  **/
  public String getModificationDate() {
    return modificationDate;
  }

  public void setModificationDate(String modificationDate) {
    this.modificationDate = modificationDate;
  }

  public Entry modificationDate(String modificationDate) {
    this.modificationDate = modificationDate;
    return this;
  }

  /**
   * Get userFields
   * @return userFields
  **/
  public Map<String, Object> getUserFields() {
    return userFields;
  }

  /**
   * Stores the caller's map itself, not a copy, so later changes to that map show up in this entry
   * and in its equals and hashCode.
   */
  public void setUserFields(Map<String, Object> userFields) {
    this.userFields = userFields;
  }

  public Entry userFields(Map<String, Object> userFields) {
    this.userFields = userFields;
    return this;
  }

  /**
   * Creates a LinkedHashMap on first use, so keys keep insertion order; a repeated key replaces
   * its earlier value. If a map was given through setUserFields, the put writes into that caller's
   * map.
   */
  public Entry putUserFieldsItem(String key, Object userFieldsItem) {
    if (this.userFields == null) {
      this.userFields = new LinkedHashMap<String, Object>();
    }
    this.userFields.put(key, userFieldsItem);
    return this;
  }

  /**
   * Get validationError
   * @return validationError
  **/
  public ConstraintViolation getValidationError() {
    return validationError;
  }

  public void setValidationError(ConstraintViolation validationError) {
    this.validationError = validationError;
  }

  public Entry validationError(ConstraintViolation validationError) {
    this.validationError = validationError;
    return this;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass instead of instanceof means an Entry never equals an Expense even when the shared
    // fields match, which keeps equals symmetric with Expense.equals.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Entry entry = (Entry) o;
    // Objects.equals counts two nulls as equal, so two freshly constructed entries are equal.
    return Objects.equals(this.id, entry.id) &&
        Objects.equals(this.type, entry.type) &&
        Objects.equals(this.status, entry.status) &&
        Objects.equals(this.collectionId, entry.collectionId) &&
        Objects.equals(this.creationDate, entry.creationDate) &&
        Objects.equals(this.modificationDate, entry.modificationDate) &&
        Objects.equals(this.userFields, entry.userFields) &&
        Objects.equals(this.validationError, entry.validationError);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares; since every field is mutable, an entry changed
    // after being put into a HashSet or used as a HashMap key will no longer be found there.
    return Objects.hash(id, type, status, collectionId, creationDate, modificationDate, userFields, validationError);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Entry {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    collectionId: ").append(toIndentedString(collectionId)).append("\n");
    sb.append("    creationDate: ").append(toIndentedString(creationDate)).append("\n");
    sb.append("    modificationDate: ").append(toIndentedString(modificationDate)).append("\n");
    sb.append("    userFields: ").append(toIndentedString(userFields)).append("\n");
    sb.append("    validationError: ").append(toIndentedString(validationError)).append("\n");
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
    // Adds four spaces after each newline so a nested object's lines sit under its label, e.g. a
    // nested "class Location {\n    name: x\n}" continues as "\n        name: x\n    }", while its
    // first line stays right after the label.
    return o.toString().replace("\n", "\n    ");
  }

}
