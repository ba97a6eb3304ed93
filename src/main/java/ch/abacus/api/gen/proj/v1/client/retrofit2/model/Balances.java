/*
 * Wraps a list of Balance records together with the holiday unit and three report flags, as Gson
 * maps them from JSON. Gson fills the list by converting each element with the Balance field
 * annotations. Values can be set with chaining methods that return this or with plain setters.
 * addBalancesItem creates the list the first time it is used. equals, hashCode and toString
 * include the list, and toString indents each nested Balance printout under its parent.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Employees\' balances.
 */
public class Balances {
  /**
   * The unit text and its description are kept as separate strings, exactly as the JSON supplies
   * them.
   */
  @SerializedName("holidayUnit")
  private String holidayUnit = null;

  @SerializedName("holidayUnitDescription")
  private String holidayUnitDescription = null;

  /**
   * Boolean wrappers allow three states: true, false, or null when the key is absent.
   */
  @SerializedName("overTimeActive")
  private Boolean overTimeActive = null;

  @SerializedName("hasAbsenceReport")
  private Boolean hasAbsenceReport = null;

  @SerializedName("hasTimeReport")
  private Boolean hasTimeReport = null;

  /**
   * Stays null until it is set or an item is added, so callers must handle a null list as well as
   * an empty one.
   */
  @SerializedName("balances")
  private List<Balance> balances = null;

  public Balances holidayUnit(String holidayUnit) {
    this.holidayUnit = holidayUnit;
    return this;
  }

   /**
   * Get holidayUnit
   * @return holidayUnit
  **/
  public String getHolidayUnit() {
    return holidayUnit;
  }

  public void setHolidayUnit(String holidayUnit) {
    this.holidayUnit = holidayUnit;
  }

  public Balances holidayUnitDescription(String holidayUnitDescription) {
    this.holidayUnitDescription = holidayUnitDescription;
    return this;
  }

   /**
   * Get holidayUnitDescription
   * @return holidayUnitDescription
  **/
  public String getHolidayUnitDescription() {
    return holidayUnitDescription;
  }

  public void setHolidayUnitDescription(String holidayUnitDescription) {
    this.holidayUnitDescription = holidayUnitDescription;
  }

  public Balances overTimeActive(Boolean overTimeActive) {
    this.overTimeActive = overTimeActive;
    return this;
  }

   /**
   * Get overTimeActive
   * @return overTimeActive
  **/
  public Boolean isOverTimeActive() {
    return overTimeActive;
  }

  public void setOverTimeActive(Boolean overTimeActive) {
    this.overTimeActive = overTimeActive;
  }

  public Balances hasAbsenceReport(Boolean hasAbsenceReport) {
    this.hasAbsenceReport = hasAbsenceReport;
    return this;
  }

   /**
   * Get hasAbsenceReport
   * @return hasAbsenceReport
  **/
  public Boolean isHasAbsenceReport() {
    return hasAbsenceReport;
  }

  public void setHasAbsenceReport(Boolean hasAbsenceReport) {
    this.hasAbsenceReport = hasAbsenceReport;
  }

  public Balances hasTimeReport(Boolean hasTimeReport) {
    this.hasTimeReport = hasTimeReport;
    return this;
  }

   /**
   * Get hasTimeReport
   * @return hasTimeReport
  **/
  public Boolean isHasTimeReport() {
    return hasTimeReport;
  }

  public void setHasTimeReport(Boolean hasTimeReport) {
    this.hasTimeReport = hasTimeReport;
  }

  /**
   * Stores the caller's list itself, so later changes the caller makes to that list show up in
   * this object.
   */
  public Balances balances(List<Balance> balances) {
    this.balances = balances;
    return this;
  }

  /**
   * Creates an ArrayList on the first call and then appends. For example, two calls on a new
   * object leave a list of size 2 in insertion order.
   */
  public Balances addBalancesItem(Balance balancesItem) {
    if (this.balances == null) {
      this.balances = new ArrayList<Balance>();
    }
    if (balances == null) {
      balances = new ArrayList<Balance>();
    }
    balances.add(balancesItem);
    return this;
  }

   /**
   * Get balances
   * @return balances
  **/
  public List<Balance> getBalances() {
    // Returns the internal list, so changes made through it change this object.
    return balances;
  }

  public void setBalances(List<Balance> balances) {
    this.balances = balances;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Balances balances = (Balances) o;
    // The local variable has the same name as the field, so the field is reached as this.balances.
    // Lists compare element by element through Balance.equals.
    return Objects.equals(holidayUnit, balances.holidayUnit) &&
        Objects.equals(holidayUnitDescription, balances.holidayUnitDescription) &&
        Objects.equals(overTimeActive, balances.overTimeActive) &&
        Objects.equals(hasAbsenceReport, balances.hasAbsenceReport) &&
        Objects.equals(hasTimeReport, balances.hasTimeReport) &&
        Objects.equals(this.balances, balances.balances);
  }

  @Override
  public int hashCode() {
    // Uses the same six values as equals; the list's hash depends on each Balance's hashCode.
    return Objects.hash(holidayUnit, holidayUnitDescription, overTimeActive, hasAbsenceReport, hasTimeReport, balances);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Balances {\n");
    
    sb.append("    holidayUnit: ").append(toIndentedString(holidayUnit)).append("\n");
    sb.append("    holidayUnitDescription: ").append(toIndentedString(holidayUnitDescription)).append("\n");
    sb.append("    overTimeActive: ").append(toIndentedString(overTimeActive)).append("\n");
    sb.append("    hasAbsenceReport: ").append(toIndentedString(hasAbsenceReport)).append("\n");
    sb.append("    hasTimeReport: ").append(toIndentedString(hasTimeReport)).append("\n");
    // The list's toString includes each Balance's multi-line text, and toIndentedString pushes
    // those lines four spaces deeper.
    sb.append("    balances: ").append(toIndentedString(balances)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null prints as null, so an unset list shows "balances: null".
    if (o == null) {
      return "null";
    }
    // Replaces each newline with a newline plus four spaces; the first line keeps its position
    // after the label.
    return o.toString().replace("\n", "\n    ");
  }

}
