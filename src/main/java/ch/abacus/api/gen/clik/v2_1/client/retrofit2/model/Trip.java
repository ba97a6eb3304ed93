/*
 * Describes one trip on top of the inherited EntryCollection data: a comment, a Location, start
 * and end strings, an allowance id, project and work package strings, and a list of TripDay
 * records. Gson maps each field to the JSON key in its @SerializedName, and absent keys leave the
 * field null. Setters and fluent methods store what they are given, and addTripDaysItem grows the
 * day list in place. equals, hashCode and toString cover these eight fields and then defer to the
 * superclass.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Business trip.
 */
public class Trip extends EntryCollection {
  
  @SerializedName("comment")
  private String comment = null;

  @SerializedName("location")
  private Location location = null;

  /**
   * Kept as plain strings; nothing here parses them or checks start against end, so any ordering
   * or format rule has to be applied by the caller.
   */
  @SerializedName("start")
  private String start = null;

  @SerializedName("end")
  private String end = null;

  @SerializedName("allowanceId")
  private String allowanceId = null;

  @SerializedName("project")
  private String project = null;

  @SerializedName("workPackage")
  private String workPackage = null;

  /**
   * Null until it is set or until the first addTripDaysItem call; an empty list and null are
   * different values for equals.
   */
  @SerializedName("tripDays")
  private List<TripDay> tripDays = null;

  /**
   * Get comment
   * @return comment
  **/
  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public Trip comment(String comment) {
    this.comment = comment;
    return this;
  }

  /**
   * Get location
   * @return location
  **/
  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public Trip location(Location location) {
    this.location = location;
    return this;
  }

  /**
   * Get start
   * @return start
  **/
  public String getStart() {
    return start;
  }

  public void setStart(String start) {
    this.start = start;
  }

  public Trip start(String start) {
    this.start = start;
    return this;
  }

  /**
   * Get end
   * @return end
  **/
  public String getEnd() {
    return end;
  }

  public void setEnd(String end) {
    this.end = end;
  }

  public Trip end(String end) {
    this.end = end;
    return this;
  }

  /**
   * Get allowanceId
   * @return allowanceId
  **/
  public String getAllowanceId() {
    return allowanceId;
  }

  public void setAllowanceId(String allowanceId) {
    this.allowanceId = allowanceId;
  }

  public Trip allowanceId(String allowanceId) {
    this.allowanceId = allowanceId;
    return this;
  }

  /**
   * Get project
   * @return project
  **/
  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }

  public Trip project(String project) {
    this.project = project;
    return this;
  }

  /**
   * Get workPackage
   * @return workPackage
  **/
  public String getWorkPackage() {
    return workPackage;
  }

  public void setWorkPackage(String workPackage) {
    this.workPackage = workPackage;
  }

  public Trip workPackage(String workPackage) {
    this.workPackage = workPackage;
    return this;
  }

  /**
   * Get tripDays
   * @return tripDays
  **/
  public List<TripDay> getTripDays() {
    return tripDays;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show up in this Trip and in its
   * equality and hash.
   */
  public void setTripDays(List<TripDay> tripDays) {
    this.tripDays = tripDays;
  }

  public Trip tripDays(List<TripDay> tripDays) {
    this.tripDays = tripDays;
    return this;
  }

  /**
   * Creates an ArrayList on first use, so callers can add days without setting a list first; if a
   * list was set earlier, the day is appended to that list, which must then allow add.
   */
  public Trip addTripDaysItem(TripDay tripDaysItem) {
    if (this.tripDays == null) {
      this.tripDays = new ArrayList<TripDay>();
    }
    this.tripDays.add(tripDaysItem);
    return this;
  }

  /**
   * List equality goes element by element in order, so the same days in another order make two
   * trips unequal; the subclass fields are compared before super.equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Trip trip = (Trip) o;
    return Objects.equals(this.comment, trip.comment) &&
        Objects.equals(this.location, trip.location) &&
        Objects.equals(this.start, trip.start) &&
        Objects.equals(this.end, trip.end) &&
        Objects.equals(this.allowanceId, trip.allowanceId) &&
        Objects.equals(this.project, trip.project) &&
        Objects.equals(this.workPackage, trip.workPackage) &&
        Objects.equals(this.tripDays, trip.tripDays) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // super.hashCode() goes in as the last element, so inherited state changes the hash the same
    // way super.equals changes equality.
    return Objects.hash(comment, location, start, end, allowanceId, project, workPackage, tripDays, super.hashCode());
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Trip {\n");
    // The superclass text is nested first, with its later lines indented four spaces by
    // toIndentedString.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    comment: ").append(toIndentedString(comment)).append("\n");
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    sb.append("    start: ").append(toIndentedString(start)).append("\n");
    sb.append("    end: ").append(toIndentedString(end)).append("\n");
    sb.append("    allowanceId: ").append(toIndentedString(allowanceId)).append("\n");
    sb.append("    project: ").append(toIndentedString(project)).append("\n");
    sb.append("    workPackage: ").append(toIndentedString(workPackage)).append("\n");
    sb.append("    tripDays: ").append(toIndentedString(tripDays)).append("\n");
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
