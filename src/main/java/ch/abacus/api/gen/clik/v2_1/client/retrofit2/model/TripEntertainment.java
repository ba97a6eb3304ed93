/*
 * Holds the occasion and the attendees of a hospitality expense as two free-text strings that Gson
 * maps from the keys occasion and attendees. Getters, setters and chainable setters return or
 * replace the two strings, and equals, hashCode and toString all use both of them.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Hospitality details of a trip expense.
 */
public class TripEntertainment {
  
  @SerializedName("occasion")
  private String occasion = null;

  /**
   * A single string, not a list; this class does not split or count the attendees.
   */
  @SerializedName("attendees")
  private String attendees = null;

  /**
   * Get occasion
   * @return occasion
  **/
  public String getOccasion() {
    return occasion;
  }

  public void setOccasion(String occasion) {
    this.occasion = occasion;
  }

  public TripEntertainment occasion(String occasion) {
    this.occasion = occasion;
    return this;
  }

  /**
   * Get attendees
   * @return attendees
  **/
  public String getAttendees() {
    return attendees;
  }

  public void setAttendees(String attendees) {
    this.attendees = attendees;
  }

  public TripEntertainment attendees(String attendees) {
    this.attendees = attendees;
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
    TripEntertainment tripEntertainment = (TripEntertainment) o;
    // Both fields must match, with two nulls counting as equal, so an empty object equals another
    // empty object.
    return Objects.equals(this.occasion, tripEntertainment.occasion) &&
        Objects.equals(this.attendees, tripEntertainment.attendees);
  }

  @Override
  public int hashCode() {
    return Objects.hash(occasion, attendees);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TripEntertainment {\n");
    sb.append("    occasion: ").append(toIndentedString(occasion)).append("\n");
    sb.append("    attendees: ").append(toIndentedString(attendees)).append("\n");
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
    // Continuation lines of a multi-line value get four extra spaces, so "x\ny" becomes "x\n
    // y".
    return o.toString().replace("\n", "\n    ");
  }

}
