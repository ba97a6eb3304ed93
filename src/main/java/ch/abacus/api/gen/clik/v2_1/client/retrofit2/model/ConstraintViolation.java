/*
 * Represents a violated constraint as a tree: each node holds an optional property name, a message
 * and a list of child violations of the same type. Children are added either by passing a whole
 * list or through addViolationsItem, which creates the list on first use. equals, hashCode and
 * toString all recurse through the children, so the tree must never contain itself.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A violated constraint. Violations nest along the property path; a violation without
 * property carries a message for its parent.
 */
public class ConstraintViolation {
  
  @SerializedName("property")
  private String property = null;

  @SerializedName("message")
  private FormattedString message = null;

  /**
   * Stays null until it is set or first added to; a null list and an empty list compare unequal.
   */
  @SerializedName("violations")
  private List<ConstraintViolation> violations = null;

  /**
   * Name der verletzten Eigenschaft
   * @return property
  **/
  public String getProperty() {
    return property;
  }

  public void setProperty(String property) {
    this.property = property;
  }

  public ConstraintViolation property(String property) {
    this.property = property;
    return this;
  }

  /**
   * Get message
   * @return message
  **/
  public FormattedString getMessage() {
    return message;
  }

  public void setMessage(FormattedString message) {
    this.message = message;
  }

  public ConstraintViolation message(FormattedString message) {
    this.message = message;
    return this;
  }

  /**
   * Get violations
   * @return violations
  **/
  public List<ConstraintViolation> getViolations() {
    return violations;
  }

  public void setViolations(List<ConstraintViolation> violations) {
    this.violations = violations;
  }

  public ConstraintViolation violations(List<ConstraintViolation> violations) {
    this.violations = violations;
    return this;
  }

  /**
   * Creates an ArrayList on first use and then appends; if the list came from violations(...) or
   * setViolations, that caller's list is the one changed.
   */
  public ConstraintViolation addViolationsItem(ConstraintViolation violationsItem) {
    if (this.violations == null) {
      this.violations = new ArrayList<ConstraintViolation>();
    }
    this.violations.add(violationsItem);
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
    ConstraintViolation constraintViolation = (ConstraintViolation) o;
    // Child lists compare element by element in order, recursing into each child's equals.
    return Objects.equals(this.property, constraintViolation.property) &&
        Objects.equals(this.message, constraintViolation.message) &&
        Objects.equals(this.violations, constraintViolation.violations);
  }

  @Override
  public int hashCode() {
    return Objects.hash(property, message, violations);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConstraintViolation {\n");
    sb.append("    property: ").append(toIndentedString(property)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    // Each nesting level adds four spaces of indentation through toIndentedString, so a
    // grandchild's fields sit eight spaces deeper than its grandparent's.
    sb.append("    violations: ").append(toIndentedString(violations)).append("\n");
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
