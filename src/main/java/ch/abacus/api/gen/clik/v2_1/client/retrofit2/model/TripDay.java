/*
 * Records one day of a trip: a date string, four allowance ids for breakfast, lunch, dinner and
 * lodging, and four matching deduction flags. Gson fills each field from the JSON key in its
 * @SerializedName and leaves absent keys null. Each field has a getter, a setter and a fluent
 * method that returns this, so a day can be built in one chain such as new
 * TripDay().date(d).lunchDeduction(true). equals and hashCode use all nine fields, and toString
 * prints them in declaration order.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Allowances and deductions of one day of a trip.
 */
public class TripDay {
  
  /**
   * Stored as the raw string; this class does no parsing or format check, so a malformed value is
   * kept and sent back unchanged.
   */
  @SerializedName("date")
  private String date = null;

  /**
   * Each meal and lodging has its own allowance id; the ids are independent of each other and any
   * of them may be null.
   */
  @SerializedName("breakfastAllowanceId")
  private String breakfastAllowanceId = null;

  @SerializedName("lunchAllowanceId")
  private String lunchAllowanceId = null;

  @SerializedName("dinnerAllowanceId")
  private String dinnerAllowanceId = null;

  @SerializedName("lodgingAllowanceId")
  private String lodgingAllowanceId = null;

  /**
   * Boxed Boolean gives three states: true, false, and null when the key was absent or never set.
   */
  @SerializedName("breakfastDeduction")
  private Boolean breakfastDeduction = null;

  @SerializedName("lunchDeduction")
  private Boolean lunchDeduction = null;

  @SerializedName("dinnerDeduction")
  private Boolean dinnerDeduction = null;

  @SerializedName("lodgingDeduction")
  private Boolean lodgingDeduction = null;

  /**
   * Tag im Format yyyy-MM-dd
   * @return date
  **/
  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public TripDay date(String date) {
    this.date = date;
    return this;
  }

  /**
   * Get breakfastAllowanceId
   * @return breakfastAllowanceId
  **/
  public String getBreakfastAllowanceId() {
    return breakfastAllowanceId;
  }

  public void setBreakfastAllowanceId(String breakfastAllowanceId) {
    this.breakfastAllowanceId = breakfastAllowanceId;
  }

  public TripDay breakfastAllowanceId(String breakfastAllowanceId) {
    this.breakfastAllowanceId = breakfastAllowanceId;
    return this;
  }

  /**
   * Get lunchAllowanceId
   * @return lunchAllowanceId
  **/
  public String getLunchAllowanceId() {
    return lunchAllowanceId;
  }

  public void setLunchAllowanceId(String lunchAllowanceId) {
    this.lunchAllowanceId = lunchAllowanceId;
  }

  public TripDay lunchAllowanceId(String lunchAllowanceId) {
    this.lunchAllowanceId = lunchAllowanceId;
    return this;
  }

  /**
   * Get dinnerAllowanceId
   * @return dinnerAllowanceId
  **/
  public String getDinnerAllowanceId() {
    return dinnerAllowanceId;
  }

  public void setDinnerAllowanceId(String dinnerAllowanceId) {
    this.dinnerAllowanceId = dinnerAllowanceId;
  }

  public TripDay dinnerAllowanceId(String dinnerAllowanceId) {
    this.dinnerAllowanceId = dinnerAllowanceId;
    return this;
  }

  /**
   * Get lodgingAllowanceId
   * @return lodgingAllowanceId
  **/
  public String getLodgingAllowanceId() {
    return lodgingAllowanceId;
  }

  public void setLodgingAllowanceId(String lodgingAllowanceId) {
    this.lodgingAllowanceId = lodgingAllowanceId;
  }

  public TripDay lodgingAllowanceId(String lodgingAllowanceId) {
    this.lodgingAllowanceId = lodgingAllowanceId;
    return this;
  }

  /**
   * Get breakfastDeduction
   * @return breakfastDeduction
  **/
  public Boolean isBreakfastDeduction() {
    // Returns the boxed value, which may be null; an expression such as if
    // (day.isBreakfastDeduction()) unboxes it and throws NullPointerException when it is null, so
    // Boolean.TRUE.equals(...) is the null-tolerant test.
    return breakfastDeduction;
  }

  public void setBreakfastDeduction(Boolean breakfastDeduction) {
    this.breakfastDeduction = breakfastDeduction;
  }

  /**
   * Returns this so the flag can be set inside a chain; passing null puts the flag back into the
   * unset state.
   */
  public TripDay breakfastDeduction(Boolean breakfastDeduction) {
    this.breakfastDeduction = breakfastDeduction;
    return this;
  }

  /**
   * Get lunchDeduction
   * @return lunchDeduction
  **/
  public Boolean isLunchDeduction() {
    return lunchDeduction;
  }

  public void setLunchDeduction(Boolean lunchDeduction) {
    this.lunchDeduction = lunchDeduction;
  }

  public TripDay lunchDeduction(Boolean lunchDeduction) {
    this.lunchDeduction = lunchDeduction;
    return this;
  }

  /**
   * Get dinnerDeduction
   * @return dinnerDeduction
  **/
  public Boolean isDinnerDeduction() {
    return dinnerDeduction;
  }

  public void setDinnerDeduction(Boolean dinnerDeduction) {
    this.dinnerDeduction = dinnerDeduction;
  }

  public TripDay dinnerDeduction(Boolean dinnerDeduction) {
    this.dinnerDeduction = dinnerDeduction;
    return this;
  }

  /**
   * Get lodgingDeduction
   * @return lodgingDeduction
  **/
  public Boolean isLodgingDeduction() {
    return lodgingDeduction;
  }

  public void setLodgingDeduction(Boolean lodgingDeduction) {
    this.lodgingDeduction = lodgingDeduction;
  }

  public TripDay lodgingDeduction(Boolean lodgingDeduction) {
    this.lodgingDeduction = lodgingDeduction;
    return this;
  }

  /**
   * Compares all nine fields with Objects.equals; a null flag and a false flag count as different,
   * so a day read from JSON without lunchDeduction does not equal one with lunchDeduction set to
   * false.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TripDay tripDay = (TripDay) o;
    return Objects.equals(this.date, tripDay.date) &&
        Objects.equals(this.breakfastAllowanceId, tripDay.breakfastAllowanceId) &&
        Objects.equals(this.lunchAllowanceId, tripDay.lunchAllowanceId) &&
        Objects.equals(this.dinnerAllowanceId, tripDay.dinnerAllowanceId) &&
        Objects.equals(this.lodgingAllowanceId, tripDay.lodgingAllowanceId) &&
        Objects.equals(this.breakfastDeduction, tripDay.breakfastDeduction) &&
        Objects.equals(this.lunchDeduction, tripDay.lunchDeduction) &&
        Objects.equals(this.dinnerDeduction, tripDay.dinnerDeduction) &&
        Objects.equals(this.lodgingDeduction, tripDay.lodgingDeduction);
  }

  @Override
  public int hashCode() {
    // Uses the same nine fields as equals, in the same order, so equal days always hash alike.
    return Objects.hash(date, breakfastAllowanceId, lunchAllowanceId, dinnerAllowanceId, lodgingAllowanceId, breakfastDeduction, lunchDeduction, dinnerDeduction, lodgingDeduction);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TripDay {\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    breakfastAllowanceId: ").append(toIndentedString(breakfastAllowanceId)).append("\n");
    sb.append("    lunchAllowanceId: ").append(toIndentedString(lunchAllowanceId)).append("\n");
    sb.append("    dinnerAllowanceId: ").append(toIndentedString(dinnerAllowanceId)).append("\n");
    sb.append("    lodgingAllowanceId: ").append(toIndentedString(lodgingAllowanceId)).append("\n");
    // Boolean fields print as true, false or the word null from toIndentedString, so unset and
    // false stay distinguishable in printed output.
    sb.append("    breakfastDeduction: ").append(toIndentedString(breakfastDeduction)).append("\n");
    sb.append("    lunchDeduction: ").append(toIndentedString(lunchDeduction)).append("\n");
    sb.append("    dinnerDeduction: ").append(toIndentedString(dinnerDeduction)).append("\n");
    sb.append("    lodgingDeduction: ").append(toIndentedString(lodgingDeduction)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    // A null field prints as the text null rather than causing an exception when toString is
    // called on it.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
