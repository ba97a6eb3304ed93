/*
 * Carries creation and change details for a data element: a location, creation and modification
 * times and users, and two source codes, as Gson maps them from JSON. Times stay as strings and
 * the source codes as Integer wrappers, so nothing is parsed or checked here. Values can be set
 * with chaining methods that return this or with plain setters. equals, hashCode and toString all
 * cover the same seven fields.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Change information for a data element.
 */
public class ModificationInfo {
  /**
   * Plain text with no format check; null when the JSON key is absent.
   */
  @SerializedName("location")
  private String location = null;

  /**
   * Creation and modification times are raw strings; callers must parse them before comparing or
   * sorting by time.
   */
  @SerializedName("creationTime")
  private String creationTime = null;

  @SerializedName("creationUser")
  private String creationUser = null;

  /**
   * Integer wrapper, so an absent source reads as null rather than 0.
   */
  @SerializedName("modifySource")
  private Integer modifySource = null;

  @SerializedName("modifyTime")
  private String modifyTime = null;

  @SerializedName("modifyUser")
  private String modifyUser = null;

  /**
   * Integer wrapper like modifySource, and nullable in the same way.
   */
  @SerializedName("originSource")
  private Integer originSource = null;

  /**
   * Sets the field and returns this for chaining, for example new
   * ModificationInfo().location("x").modifySource(2).
   */
  public ModificationInfo location(String location) {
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

  public ModificationInfo creationTime(String creationTime) {
    this.creationTime = creationTime;
    return this;
  }

   /**
   * Get creationTime
   * @return creationTime
  **/
  public String getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(String creationTime) {
    this.creationTime = creationTime;
  }

  public ModificationInfo creationUser(String creationUser) {
    this.creationUser = creationUser;
    return this;
  }

   /**
   * Get creationUser
   * @return creationUser
  **/
  public String getCreationUser() {
    return creationUser;
  }

  public void setCreationUser(String creationUser) {
    this.creationUser = creationUser;
  }

  /**
   * Stores the number as given; no range check is made.
   */
  public ModificationInfo modifySource(Integer modifySource) {
    this.modifySource = modifySource;
    return this;
  }

   /**
   * Get modifySource
   * @return modifySource
  **/
  public Integer getModifySource() {
    return modifySource;
  }

  public void setModifySource(Integer modifySource) {
    this.modifySource = modifySource;
  }

  public ModificationInfo modifyTime(String modifyTime) {
    this.modifyTime = modifyTime;
    return this;
  }

   /**
   * Get modifyTime
   * @return modifyTime
  **/
  public String getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(String modifyTime) {
    this.modifyTime = modifyTime;
  }

  public ModificationInfo modifyUser(String modifyUser) {
    this.modifyUser = modifyUser;
    return this;
  }

   /**
   * Get modifyUser
   * @return modifyUser
  **/
  public String getModifyUser() {
    return modifyUser;
  }

  public void setModifyUser(String modifyUser) {
    this.modifyUser = modifyUser;
  }

  /**
   * Last chaining setter; like the rest, it accepts null.
   */
  public ModificationInfo originSource(Integer originSource) {
    this.originSource = originSource;
    return this;
  }

   /**
   * Get originSource
   * @return originSource
  **/
  public Integer getOriginSource() {
    return originSource;
  }

  public void setOriginSource(Integer originSource) {
    this.originSource = originSource;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      // Identity shortcut before comparing the fields.
      return true;
    }
    // An exact class match is required, so a subclass instance never equals a ModificationInfo.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ModificationInfo modificationInfo = (ModificationInfo) o;
    // All seven fields must match; Objects.equals counts two nulls as equal.
    return Objects.equals(location, modificationInfo.location) &&
        Objects.equals(creationTime, modificationInfo.creationTime) &&
        Objects.equals(creationUser, modificationInfo.creationUser) &&
        Objects.equals(modifySource, modificationInfo.modifySource) &&
        Objects.equals(modifyTime, modificationInfo.modifyTime) &&
        Objects.equals(modifyUser, modificationInfo.modifyUser) &&
        Objects.equals(originSource, modificationInfo.originSource);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, which keeps equal objects in the same
    // hash bucket.
    return Objects.hash(location, creationTime, creationUser, modifySource, modifyTime, modifyUser, originSource);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ModificationInfo {\n");
    
    // Prints one field per line through toIndentedString; a null location shows as "    location:
    // null".
    sb.append("    location: ").append(toIndentedString(location)).append("\n");
    sb.append("    creationTime: ").append(toIndentedString(creationTime)).append("\n");
    sb.append("    creationUser: ").append(toIndentedString(creationUser)).append("\n");
    sb.append("    modifySource: ").append(toIndentedString(modifySource)).append("\n");
    sb.append("    modifyTime: ").append(toIndentedString(modifyTime)).append("\n");
    sb.append("    modifyUser: ").append(toIndentedString(modifyUser)).append("\n");
    sb.append("    originSource: ").append(toIndentedString(originSource)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      // Null values print as the word null instead of throwing.
      return "null";
    }
    // Indents continuation lines by four spaces; the fields here are strings and integers, so this
    // only matters if a value itself contains newlines.
    return o.toString().replace("\n", "\n    ");
  }

}
