/*
 * Gson-mapped model of a recorded activity, built on Entry, that holds a date or time span, a
 * quantity with its unit, three comment texts, project, work-package and activity-type references,
 * a location and a list of attachments. Every field starts as null, and each one is reached
 * through a chaining method that returns this, a getter and a setter. The chaining methods and
 * setters store what they are given without checks. addAttachmentsItem creates the attachment list
 * on first use. equals, hashCode and toString combine the thirteen own fields with the
 * superclass's result, in the same order in each method.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Recorded activity: either start and end, or date, quantity and unit.
 */
public class Activity extends Entry {
  /**
   * date, start and end are plain strings that are never parsed or checked here, so they keep
   * whatever format the JSON carries.
   */
  @SerializedName("date")
  private String date = null;

  @SerializedName("start")
  private String start = null;

  @SerializedName("end")
  private String end = null;

  /**
   * BigDecimal keeps the decimal exact, but equals uses BigDecimal.equals, which looks at scale:
   * 1.0 and 1.00 make two activities unequal.
   */
  @SerializedName("quantity")
  private BigDecimal quantity = null;

  @SerializedName("unit")
  private Unit unit = null;

  /**
   * comment, internalComment and externalComment are separate fields with their own JSON keys;
   * none is derived from another.
   */
  @SerializedName("comment")
  private String comment = null;

  @SerializedName("internalComment")
  private String internalComment = null;

  @SerializedName("externalComment")
  private String externalComment = null;

  @SerializedName("project")
  private String project = null;

  @SerializedName("workPackage")
  private String workPackage = null;

  @SerializedName("activityType")
  private String activityType = null;

  @SerializedName("location")
  private Location location = null;

  /**
   * Starts as null, not as an empty list; with Gson's default settings a null field is left out of
   * the serialized JSON.
   */
  @SerializedName("attachments")
  private List<Attachment> attachments = null;

  public Activity date(String date) {
    this.date = date;
    return this;
  }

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

  public Activity start(String start) {
    this.start = start;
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

  public Activity end(String end) {
    this.end = end;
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

  public Activity quantity(BigDecimal quantity) {
    this.quantity = quantity;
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

  public Activity unit(Unit unit) {
    this.unit = unit;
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

  public Activity comment(String comment) {
    this.comment = comment;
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

  public Activity internalComment(String internalComment) {
    this.internalComment = internalComment;
    return this;
  }

   /**
   * Get internalComment
   * @return internalComment
  **/
  public String getInternalComment() {
    return internalComment;
  }

  public void setInternalComment(String internalComment) {
    this.internalComment = internalComment;
  }

  public Activity externalComment(String externalComment) {
    this.externalComment = externalComment;
    return this;
  }

   /**
   * Get externalComment
   * @return externalComment
  **/
  public String getExternalComment() {
    return externalComment;
  }

  public void setExternalComment(String externalComment) {
    this.externalComment = externalComment;
  }

  public Activity project(String project) {
    this.project = project;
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

  public Activity workPackage(String workPackage) {
    this.workPackage = workPackage;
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

  public Activity activityType(String activityType) {
    this.activityType = activityType;
    return this;
  }

   /**
   * Get activityType
   * @return activityType
  **/
  public String getActivityType() {
    return activityType;
  }

  public void setActivityType(String activityType) {
    this.activityType = activityType;
  }

  public Activity location(Location location) {
    this.location = location;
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

  /**
   * Stores the caller's list itself, so a later addAttachmentsItem appends to that same list; an
   * unmodifiable list would make the add throw UnsupportedOperationException.
   */
  public Activity attachments(List<Attachment> attachments) {
    this.attachments = attachments;
    return this;
  }

  public Activity addAttachmentsItem(Attachment attachmentsItem) {
    // Creates the list on first use, e.g. two calls on a new Activity give a list of size 2 with
    // the items in call order.
    if (this.attachments == null) {
      this.attachments = new ArrayList<Attachment>();
    }
    this.attachments.add(attachmentsItem);
    return this;
  }

   /**
   * Get attachments
   * @return attachments
  **/
  public List<Attachment> getAttachments() {
    // Returns the live list, not a copy, and it may be null if nothing was ever set or added.
    return attachments;
  }

  public void setAttachments(List<Attachment> attachments) {
    this.attachments = attachments;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Activity activity = (Activity) o;
    // List equality depends on order, so the same attachments in another order make two activities
    // unequal.
    return Objects.equals(this.date, activity.date) &&
        Objects.equals(this.start, activity.start) &&
        Objects.equals(this.end, activity.end) &&
        Objects.equals(this.quantity, activity.quantity) &&
        Objects.equals(this.unit, activity.unit) &&
        Objects.equals(this.comment, activity.comment) &&
        Objects.equals(this.internalComment, activity.internalComment) &&
        Objects.equals(this.externalComment, activity.externalComment) &&
        Objects.equals(this.project, activity.project) &&
        Objects.equals(this.workPackage, activity.workPackage) &&
        Objects.equals(this.activityType, activity.activityType) &&
        Objects.equals(this.location, activity.location) &&
        Objects.equals(this.attachments, activity.attachments) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // The hash includes the mutable attachment list, so changing the list after storing the
    // Activity in a hash-based set or map changes its hash.
    return Objects.hash(date, start, end, quantity, unit, comment, internalComment, externalComment, project, workPackage, activityType, location, attachments, super.hashCode());
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Activity {\n");
    // The superclass's text is printed first, indented, and is followed by the own fields in
    // declaration order.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    start: ").append(toIndentedString(start)).append("\n");
    sb.append("    end: ").append(toIndentedString(end)).append("\n");
    sb.append("    quantity: ").append(toIndentedString(quantity)).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    comment: ").append(toIndentedString(comment)).append("\n");
    sb.append("    internalComment: ").append(toIndentedString(internalComment)).append("\n");
    sb.append("    externalComment: ").append(toIndentedString(externalComment)).append("\n");
    sb.append("    project: ").append(toIndentedString(project)).append("\n");
    sb.append("    workPackage: ").append(toIndentedString(workPackage)).append("\n");
    sb.append("    activityType: ").append(toIndentedString(activityType)).append("\n");
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    // Prints the list through List.toString, and each Attachment's multi-line text inside it is
    // re-indented.
    sb.append("    attachments: ").append(toIndentedString(attachments)).append("\n");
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
    // Null becomes the text "null", so unset fields still appear in the output.
    return o.toString().replace("\n", "\n    ");
  }

}
