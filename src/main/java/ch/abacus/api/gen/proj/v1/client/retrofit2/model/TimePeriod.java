/*
 * Data model for one presence period of an employee, as listed by the employee entries call. Times
 * and ids are kept as strings, exactly as they appear in the JSON. Two ModificationInfo objects
 * hold the change information for the start and the end. The deleted flag marks removed periods,
 * which the entries call lists when includeDeleted is set. Every field has a fluent setter, a
 * getter and a plain setter, and equals, hashCode and toString cover all eight fields.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Presence time period of an employee, from clock-in to clock-out.
 */
public class TimePeriod {
  @SerializedName("uniqueId")
  private String uniqueId = null;

  /**
   * employeeNr is a string here, while the balances and reports calls take the number as an
   * Integer, so callers must convert between the two.
   */
  @SerializedName("employeeNr")
  private String employeeNr = null;

  /**
   * No field here is checked or parsed. start and end arrive as raw strings, so the caller parses
   * them, for example with OffsetDateTime.parse for RFC 3339 text.
   */
  @SerializedName("start")
  private String start = null;

  @SerializedName("end")
  private String end = null;

  @SerializedName("location")
  private String location = null;

  /**
   * This is a boxed Boolean that stays null when the JSON has no deleted member.
   * Boolean.TRUE.equals(isDeleted()) tests it without unboxing a null.
   */
  @SerializedName("deleted")
  private Boolean deleted = null;

  /**
   * Both ModificationInfo objects are also compared and hashed, so two periods with the same times
   * but different change info are unequal.
   */
  @SerializedName("informationFrom")
  private ModificationInfo informationFrom = null;

  @SerializedName("informationTo")
  private ModificationInfo informationTo = null;

  public TimePeriod uniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
    return this;
  }

   /**
   * Get uniqueId
   * @return uniqueId
  **/
  public String getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  public TimePeriod employeeNr(String employeeNr) {
    this.employeeNr = employeeNr;
    return this;
  }

   /**
   * Get employeeNr
   * @return employeeNr
  **/
  public String getEmployeeNr() {
    return employeeNr;
  }

  public void setEmployeeNr(String employeeNr) {
    this.employeeNr = employeeNr;
  }

  public TimePeriod start(String start) {
    this.start = start;
    return this;
  }

   /**
   * Beginn (RFC 3339)
   * @return start
  **/
  public String getStart() {
    return start;
  }

  public void setStart(String start) {
    this.start = start;
  }

  public TimePeriod end(String end) {
    this.end = end;
    return this;
  }

   /**
   * Ende (RFC 3339); leer, solange die Periode offen ist
   * @return end
  **/
  public String getEnd() {
    return end;
  }

  public void setEnd(String end) {
    this.end = end;
  }

  public TimePeriod location(String location) {
    this.location = location;
    return this;
  }

   /**
   * Get location
   * @return location
  **/
  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public TimePeriod deleted(Boolean deleted) {
    this.deleted = deleted;
    return this;
  }

   /**
   * Get deleted
   * @return deleted
  **/
  public Boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(Boolean deleted) {
    this.deleted = deleted;
  }

  public TimePeriod informationFrom(ModificationInfo informationFrom) {
    this.informationFrom = informationFrom;
    return this;
  }

   /**
   * Änderungsinformation des Beginns
   * @return informationFrom
  **/
  public ModificationInfo getInformationFrom() {
    return informationFrom;
  }

  public void setInformationFrom(ModificationInfo informationFrom) {
    this.informationFrom = informationFrom;
  }

  public TimePeriod informationTo(ModificationInfo informationTo) {
    this.informationTo = informationTo;
    return this;
  }

   /**
   * Änderungsinformation des Endes
   * @return informationTo
  **/
  public ModificationInfo getInformationTo() {
    return informationTo;
  }

  public void setInformationTo(ModificationInfo informationTo) {
    this.informationTo = informationTo;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TimePeriod timePeriod = (TimePeriod) o;
    // All eight fields must match. For example, a period fetched again after its end was changed
    // compares unequal to the earlier copy.
    return Objects.equals(this.uniqueId, timePeriod.uniqueId) &&
        Objects.equals(this.employeeNr, timePeriod.employeeNr) &&
        Objects.equals(this.start, timePeriod.start) &&
        Objects.equals(this.end, timePeriod.end) &&
        Objects.equals(this.location, timePeriod.location) &&
        Objects.equals(this.deleted, timePeriod.deleted) &&
        Objects.equals(this.informationFrom, timePeriod.informationFrom) &&
        Objects.equals(this.informationTo, timePeriod.informationTo);
  }

  @Override
  public int hashCode() {
    // This hashes the same eight fields as equals, so equal periods hash alike and can serve as
    // keys in a HashSet or HashMap.
    return Objects.hash(uniqueId, employeeNr, start, end, location, deleted, informationFrom, informationTo);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TimePeriod {\n");
    sb.append("    uniqueId: ").append(toIndentedString(uniqueId)).append("\n");
    sb.append("    employeeNr: ").append(toIndentedString(employeeNr)).append("\n");
    sb.append("    start: ").append(toIndentedString(start)).append("\n");
    sb.append("    end: ").append(toIndentedString(end)).append("\n");
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    // A null deleted flag prints as null, which tells an unset flag apart from false.
    sb.append("    deleted: ").append(toIndentedString(deleted)).append("\n");
    // The nested ModificationInfo text is re-indented by toIndentedString so its lines sit under
    // this label.
    sb.append("    informationFrom: ").append(toIndentedString(informationFrom)).append("\n");
    sb.append("    informationTo: ").append(toIndentedString(informationTo)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    // Null fields print as the word null instead of throwing.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
