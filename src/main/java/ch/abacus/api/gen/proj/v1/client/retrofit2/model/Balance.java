/*
 * Holds one employee's balance record as Gson maps it to and from JSON. The nested StateEnum and
 * its Adapter turn the JSON state text such as "Ok" into a constant and back again. Every other
 * value is kept exactly as received: the employee number is an Integer and all dates and hour or
 * holiday figures stay as String. Values can be set with the chaining methods, which return this,
 * or with the plain setters. equals, hashCode and toString each cover all thirteen fields, so two
 * records match only when every field matches.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

/**
 * Employees\' balance.
 */
public class Balance {
  /**
   * Information about data availability: Ok, NoFlexTimeBalance or NotWorking.
   */
  @JsonAdapter(StateEnum.Adapter.class)
  public enum StateEnum {
    /**
     * The JSON text differs from the constant name, so the constant NOFLEXTIMEBALANCE is written
     * and read as "NoFlexTimeBalance".
     */
    OK("Ok"),
    
    NOFLEXTIMEBALANCE("NoFlexTimeBalance"),
    
    NOTWORKING("NotWorking");

    /**
     * Holds the exact JSON text for the constant, which getValue, toString and fromValue all rely
     * on.
     */
    private String value;

    StateEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Returns the JSON text instead of the constant name, so OK prints as "Ok" in
      // Balance.toString.
      return String.valueOf(value);
    }

    /**
     * Scans the constants in declaration order and compares case-sensitively. "NotWorking" yields
     * NOTWORKING, while "notworking" or any unknown text yields null rather than an exception.
     */
    public static StateEnum fromValue(String text) {
      for (StateEnum b : StateEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }
    
    public static class Adapter extends TypeAdapter<StateEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final StateEnum enumeration) throws IOException {
        // Writes the JSON text for the constant, for example NOFLEXTIMEBALANCE becomes
        // "NoFlexTimeBalance".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public StateEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the token as a string and resolves it through fromValue, so an unrecognised state
        // leaves the field null instead of failing the whole parse.
        String value = String.valueOf(jsonReader.nextString());
        return StateEnum.fromValue(value);
      }
    }
  }

  /**
   * The SerializedName keys fix the JSON property names independently of the Java field names.
   * Every field starts as null, so a key missing from the JSON stays null after parsing.
   */
  @SerializedName("state")
  private StateEnum state = null;

  /**
   * Integer wrapper rather than int, so an absent employee number reads as null and not as 0.
   */
  @SerializedName("employeeNr")
  private Integer employeeNr = null;

  /**
   * Kept as raw text; no date parsing or checking happens in this class.
   */
  @SerializedName("datePer")
  private String datePer = null;

  /**
   * The hour figures are strings, so whatever number format the server sends passes through
   * unchanged and must be parsed by the caller before any arithmetic.
   */
  @SerializedName("targetHours")
  private String targetHours = null;

  @SerializedName("flexTimeBalance")
  private String flexTimeBalance = null;

  @SerializedName("extraHoursBalance")
  private String extraHoursBalance = null;

  @SerializedName("overTimeBalance")
  private String overTimeBalance = null;

  @SerializedName("workHours")
  private String workHours = null;

  /**
   * The holiday figures are also plain strings; none of the fields are checked against each other
   * here.
   */
  @SerializedName("holidayCarryOver")
  private String holidayCarryOver = null;

  @SerializedName("holidayValue")
  private String holidayValue = null;

  @SerializedName("holidayBalance")
  private String holidayBalance = null;

  @SerializedName("holidayValueYearEnd")
  private String holidayValueYearEnd = null;

  @SerializedName("holidayBalanceYearEnd")
  private String holidayBalanceYearEnd = null;

  /**
   * Sets the field and returns this, so calls can be chained, for example new
   * Balance().employeeNr(7).state(StateEnum.OK).
   */
  public Balance state(StateEnum state) {
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  public StateEnum getState() {
    return state;
  }

  /**
   * Same effect as state(...) but returns nothing, which suits bean-style callers.
   */
  public void setState(StateEnum state) {
    this.state = state;
  }

  public Balance employeeNr(Integer employeeNr) {
    this.employeeNr = employeeNr;
    return this;
  }

   /**
   * Get employeeNr
   * @return employeeNr
  **/
  public Integer getEmployeeNr() {
    return employeeNr;
  }

  public void setEmployeeNr(Integer employeeNr) {
    this.employeeNr = employeeNr;
  }

  public Balance datePer(String datePer) {
    this.datePer = datePer;
    return this;
  }

   /**
   * Get datePer
   * @return datePer
  **/
  public String getDatePer() {
    return datePer;
  }

  public void setDatePer(String datePer) {
    this.datePer = datePer;
  }

  public Balance targetHours(String targetHours) {
    this.targetHours = targetHours;
    return this;
  }

   /**
   * Get targetHours
   * @return targetHours
  **/
  public String getTargetHours() {
    return targetHours;
  }

  public void setTargetHours(String targetHours) {
    this.targetHours = targetHours;
  }

  /**
   * Chaining setter; no format check is applied to the text.
   */
  public Balance flexTimeBalance(String flexTimeBalance) {
    this.flexTimeBalance = flexTimeBalance;
    return this;
  }

   /**
   * Get flexTimeBalance
   * @return flexTimeBalance
  **/
  public String getFlexTimeBalance() {
    return flexTimeBalance;
  }

  public void setFlexTimeBalance(String flexTimeBalance) {
    this.flexTimeBalance = flexTimeBalance;
  }

  public Balance extraHoursBalance(String extraHoursBalance) {
    this.extraHoursBalance = extraHoursBalance;
    return this;
  }

   /**
   * Get extraHoursBalance
   * @return extraHoursBalance
  **/
  public String getExtraHoursBalance() {
    return extraHoursBalance;
  }

  public void setExtraHoursBalance(String extraHoursBalance) {
    this.extraHoursBalance = extraHoursBalance;
  }

  public Balance overTimeBalance(String overTimeBalance) {
    this.overTimeBalance = overTimeBalance;
    return this;
  }

   /**
   * Get overTimeBalance
   * @return overTimeBalance
  **/
  public String getOverTimeBalance() {
    return overTimeBalance;
  }

  public void setOverTimeBalance(String overTimeBalance) {
    this.overTimeBalance = overTimeBalance;
  }

  public Balance workHours(String workHours) {
    this.workHours = workHours;
    return this;
  }

   /**
   * Get workHours
   * @return workHours
  **/
  public String getWorkHours() {
    return workHours;
  }

  public void setWorkHours(String workHours) {
    this.workHours = workHours;
  }

  /**
   * Chaining setter like the others; the holiday setters below follow the same pattern.
   */
  public Balance holidayCarryOver(String holidayCarryOver) {
    this.holidayCarryOver = holidayCarryOver;
    return this;
  }

   /**
   * Get holidayCarryOver
   * @return holidayCarryOver
  **/
  public String getHolidayCarryOver() {
    return holidayCarryOver;
  }

  public void setHolidayCarryOver(String holidayCarryOver) {
    this.holidayCarryOver = holidayCarryOver;
  }

  public Balance holidayValue(String holidayValue) {
    this.holidayValue = holidayValue;
    return this;
  }

   /**
   * Get holidayValue
   * @return holidayValue
  **/
  public String getHolidayValue() {
    return holidayValue;
  }

  public void setHolidayValue(String holidayValue) {
    this.holidayValue = holidayValue;
  }

  public Balance holidayBalance(String holidayBalance) {
    this.holidayBalance = holidayBalance;
    return this;
  }

   /**
   * Get holidayBalance
   * @return holidayBalance
  **/
  public String getHolidayBalance() {
    return holidayBalance;
  }

  public void setHolidayBalance(String holidayBalance) {
    this.holidayBalance = holidayBalance;
  }

  public Balance holidayValueYearEnd(String holidayValueYearEnd) {
    this.holidayValueYearEnd = holidayValueYearEnd;
    return this;
  }

   /**
   * Get holidayValueYearEnd
   * @return holidayValueYearEnd
  **/
  public String getHolidayValueYearEnd() {
    return holidayValueYearEnd;
  }

  public void setHolidayValueYearEnd(String holidayValueYearEnd) {
    this.holidayValueYearEnd = holidayValueYearEnd;
  }

  /**
   * Last chaining setter; every setter stores its argument as given, including null.
   */
  public Balance holidayBalanceYearEnd(String holidayBalanceYearEnd) {
    this.holidayBalanceYearEnd = holidayBalanceYearEnd;
    return this;
  }

   /**
   * Get holidayBalanceYearEnd
   * @return holidayBalanceYearEnd
  **/
  public String getHolidayBalanceYearEnd() {
    return holidayBalanceYearEnd;
  }

  public void setHolidayBalanceYearEnd(String holidayBalanceYearEnd) {
    this.holidayBalanceYearEnd = holidayBalanceYearEnd;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    // Identity shortcut that also covers comparing an object with itself when fields are null.
    if (this == o) {
      return true;
    }
    // Comparing exact classes means an instance of a subclass never equals a plain Balance, which
    // keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Balance balance = (Balance) o;
    // Objects.equals treats two nulls as equal, so two freshly built records with no fields set
    // are equal.
    return Objects.equals(state, balance.state) &&
        Objects.equals(employeeNr, balance.employeeNr) &&
        Objects.equals(datePer, balance.datePer) &&
        Objects.equals(targetHours, balance.targetHours) &&
        Objects.equals(flexTimeBalance, balance.flexTimeBalance) &&
        Objects.equals(extraHoursBalance, balance.extraHoursBalance) &&
        Objects.equals(overTimeBalance, balance.overTimeBalance) &&
        Objects.equals(workHours, balance.workHours) &&
        Objects.equals(holidayCarryOver, balance.holidayCarryOver) &&
        Objects.equals(holidayValue, balance.holidayValue) &&
        Objects.equals(holidayBalance, balance.holidayBalance) &&
        Objects.equals(holidayValueYearEnd, balance.holidayValueYearEnd) &&
        Objects.equals(holidayBalanceYearEnd, balance.holidayBalanceYearEnd);
  }

  @Override
  public int hashCode() {
    // Hashes the same thirteen fields that equals compares, so equal records always produce the
    // same hash.
    return Objects.hash(state, employeeNr, datePer, targetHours, flexTimeBalance, extraHoursBalance, overTimeBalance, workHours, holidayCarryOver, holidayValue, holidayBalance, holidayValueYearEnd, holidayBalanceYearEnd);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Balance {\n");
    
    // Each line prints a field through toIndentedString. For example, a state of OK appears as "
    // state: Ok".
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    employeeNr: ").append(toIndentedString(employeeNr)).append("\n");
    sb.append("    datePer: ").append(toIndentedString(datePer)).append("\n");
    sb.append("    targetHours: ").append(toIndentedString(targetHours)).append("\n");
    sb.append("    flexTimeBalance: ").append(toIndentedString(flexTimeBalance)).append("\n");
    sb.append("    extraHoursBalance: ").append(toIndentedString(extraHoursBalance)).append("\n");
    sb.append("    overTimeBalance: ").append(toIndentedString(overTimeBalance)).append("\n");
    sb.append("    workHours: ").append(toIndentedString(workHours)).append("\n");
    sb.append("    holidayCarryOver: ").append(toIndentedString(holidayCarryOver)).append("\n");
    sb.append("    holidayValue: ").append(toIndentedString(holidayValue)).append("\n");
    sb.append("    holidayBalance: ").append(toIndentedString(holidayBalance)).append("\n");
    sb.append("    holidayValueYearEnd: ").append(toIndentedString(holidayValueYearEnd)).append("\n");
    sb.append("    holidayBalanceYearEnd: ").append(toIndentedString(holidayBalanceYearEnd)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null fields print as the word null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so "a\nb" becomes "a\n    b" and nested
    // objects stay aligned inside the braces.
    return o.toString().replace("\n", "\n    ");
  }

}
