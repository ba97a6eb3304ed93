/*
 * Describes one recorded expense on top of the inherited Entry data: date, comment, credit card,
 * project, work package and expense type strings, a Location, a list of Attachment records, a Unit
 * with a BigDecimal quantity, a BigDecimal amount with a currency string, and optional
 * TripEntertainment details. Gson maps each field to the JSON key named in its @SerializedName and
 * leaves absent keys null. Every field has a getter, a setter and a chainable setter that returns
 * this. equals, hashCode and toString cover all thirteen fields and then defer to the superclass.
 */
package ch.abacus.api.gen.clik.v2_1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Recorded expense: an amount of money with currency, or a quantity in the unit of its type.
 */
public class TripExpense extends Entry {
  
  /**
   * Held as a plain string; this class neither parses nor validates it.
   */
  @SerializedName("date")
  private String date = null;

  @SerializedName("comment")
  private String comment = null;

  @SerializedName("creditCard")
  private String creditCard = null;

  @SerializedName("project")
  private String project = null;

  @SerializedName("workPackage")
  private String workPackage = null;

  @SerializedName("expenseType")
  private String expenseType = null;

  @SerializedName("location")
  private Location location = null;

  /**
   * Null until it is set or until addAttachmentsItem creates a list; null and an empty list
   * compare as different.
   */
  @SerializedName("attachments")
  private List<Attachment> attachments = null;

  /**
   * The unit and quantity pair and the amount and currency pair are separate fields; setting one
   * pair neither clears nor checks the other, so which pairs are filled is up to the caller.
   */
  @SerializedName("unit")
  private Unit unit = null;

  @SerializedName("quantity")
  private BigDecimal quantity = null;

  /**
   * BigDecimal keeps the exact decimal digits of the JSON number, so 12.35 stays 12.35 with no
   * binary rounding.
   */
  @SerializedName("amount")
  private BigDecimal amount = null;

  @SerializedName("currency")
  private String currency = null;

  /**
   * Stays null unless the JSON has an entertainment object or a caller sets one.
   */
  @SerializedName("entertainment")
  private TripEntertainment entertainment = null;

  /**
   * Get date
   * @return date
  **/
  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public TripExpense date(String date) {
    this.date = date;
    return this;
  }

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

  public TripExpense comment(String comment) {
    this.comment = comment;
    return this;
  }

  /**
   * Get creditCard
   * @return creditCard
  **/
  public String getCreditCard() {
    return creditCard;
  }

  public void setCreditCard(String creditCard) {
    this.creditCard = creditCard;
  }

  public TripExpense creditCard(String creditCard) {
    this.creditCard = creditCard;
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

  public TripExpense project(String project) {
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

  public TripExpense workPackage(String workPackage) {
    this.workPackage = workPackage;
    return this;
  }

  /**
   * Get expenseType
   * @return expenseType
  **/
  public String getExpenseType() {
    return expenseType;
  }

  public void setExpenseType(String expenseType) {
    this.expenseType = expenseType;
  }

  public TripExpense expenseType(String expenseType) {
    this.expenseType = expenseType;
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

  public TripExpense location(Location location) {
    this.location = location;
    return this;
  }

  /**
   * Get attachments
   * @return attachments
  **/
  public List<Attachment> getAttachments() {
    return attachments;
  }

  /**
   * Stores the caller's list itself, so later changes to it are seen by this expense and by its
   * equals and hashCode.
   */
  public void setAttachments(List<Attachment> attachments) {
    this.attachments = attachments;
  }

  public TripExpense attachments(List<Attachment> attachments) {
    this.attachments = attachments;
    return this;
  }

  /**
   * Creates an ArrayList on the first call, so items can be added without setting a list first;
   * after setAttachments, items go into the caller's list, which must then support add.
   */
  public TripExpense addAttachmentsItem(Attachment attachmentsItem) {
    if (this.attachments == null) {
      this.attachments = new ArrayList<Attachment>();
    }
    this.attachments.add(attachmentsItem);
    return this;
  }

  /**
   * Get unit
   * @return unit
  **/
  public Unit getUnit() {
    return unit;
  }

  public void setUnit(Unit unit) {
    this.unit = unit;
  }

  public TripExpense unit(Unit unit) {
    this.unit = unit;
    return this;
  }

  /**
   * Get quantity
   * @return quantity
  **/
  public BigDecimal getQuantity() {
    return quantity;
  }

  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  public TripExpense quantity(BigDecimal quantity) {
    this.quantity = quantity;
    return this;
  }

  /**
   * Get amount
   * @return amount
  **/
  public BigDecimal getAmount() {
    return amount;
  }

  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }

  public TripExpense amount(BigDecimal amount) {
    this.amount = amount;
    return this;
  }

  /**
   * ISO 4217 Code der Währung
   * @return currency
  **/
  public String getCurrency() {
    // The code is stored exactly as given; this class does not check it against any list of
    // currencies.
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public TripExpense currency(String currency) {
    this.currency = currency;
    return this;
  }

  /**
   * Get entertainment
   * @return entertainment
  **/
  public TripEntertainment getEntertainment() {
    return entertainment;
  }

  public void setEntertainment(TripEntertainment entertainment) {
    this.entertainment = entertainment;
  }

  public TripExpense entertainment(TripEntertainment entertainment) {
    this.entertainment = entertainment;
    return this;
  }

  /**
   * BigDecimal.equals also compares scale, so an amount of 10.0 and one of 10.00 make two expenses
   * unequal even though the numbers have the same value.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TripExpense tripExpense = (TripExpense) o;
    return Objects.equals(this.date, tripExpense.date) &&
        Objects.equals(this.comment, tripExpense.comment) &&
        Objects.equals(this.creditCard, tripExpense.creditCard) &&
        Objects.equals(this.project, tripExpense.project) &&
        Objects.equals(this.workPackage, tripExpense.workPackage) &&
        Objects.equals(this.expenseType, tripExpense.expenseType) &&
        Objects.equals(this.location, tripExpense.location) &&
        Objects.equals(this.attachments, tripExpense.attachments) &&
        Objects.equals(this.unit, tripExpense.unit) &&
        Objects.equals(this.quantity, tripExpense.quantity) &&
        Objects.equals(this.amount, tripExpense.amount) &&
        Objects.equals(this.currency, tripExpense.currency) &&
        Objects.equals(this.entertainment, tripExpense.entertainment) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // BigDecimal.hashCode is scale-sensitive in the same way, so 10.0 and 10.00 hash differently,
    // which keeps hashCode consistent with equals; super.hashCode() adds the inherited state last.
    return Objects.hash(date, comment, creditCard, project, workPackage, expenseType, location, attachments, unit, quantity, amount, currency, entertainment, super.hashCode());
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TripExpense {\n");
    // Inherited fields print first as an indented nested block, followed by the thirteen own
    // fields in declaration order.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    comment: ").append(toIndentedString(comment)).append("\n");
    sb.append("    creditCard: ").append(toIndentedString(creditCard)).append("\n");
    sb.append("    project: ").append(toIndentedString(project)).append("\n");
    sb.append("    workPackage: ").append(toIndentedString(workPackage)).append("\n");
    sb.append("    expenseType: ").append(toIndentedString(expenseType)).append("\n");
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    sb.append("    attachments: ").append(toIndentedString(attachments)).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    // BigDecimal.toString can use exponent notation, so a quantity read from JSON as 1E+3 prints
    // as 1E+3 rather than 1000.
    sb.append("    quantity: ").append(toIndentedString(quantity)).append("\n");
    sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
    sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
    sb.append("    entertainment: ").append(toIndentedString(entertainment)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    // A null field prints as the word null instead of causing an exception.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
