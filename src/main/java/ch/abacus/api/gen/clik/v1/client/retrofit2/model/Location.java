/*
 * Holds one recorded place as a Gson-mapped bean. Each field is bound to its JSON member by
 * @SerializedName, so Gson reads and writes the field by that name whatever the Java name is.
 * Every field starts null and stays null when its member is absent from the JSON. Values are set
 * through setters or through fluent methods that return this, so calls chain, for example new
 * Location().name("Site").latitude(lat). Equality, hashing and toString all walk the same six
 * fields, so a new field has to be added to all three.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Place where an entry was recorded.
 */
public class Location {
  @SerializedName("name")
  private String name = null;

  @SerializedName("premise")
  private String premise = null;

  @SerializedName("subpremise")
  private String subpremise = null;

  /**
   * Latitude and longitude are BigDecimal, so the digits sent on the wire are kept without binary
   * rounding. BigDecimal equals also compares scale, so 47.5 and 47.50 count as different here.
   */
  @SerializedName("latitude")
  private BigDecimal latitude = null;

  @SerializedName("longitude")
  private BigDecimal longitude = null;

  @SerializedName("address")
  private Address address = null;

  /**
   * Fluent setter: assigns the same field as setName and returns this so calls can chain.
   */
  public Location name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Location premise(String premise) {
    this.premise = premise;
    return this;
  }

   /**
   * Get premise
   * @return premise
  **/
  public String getPremise() {
    return premise;
  }

  public void setPremise(String premise) {
    this.premise = premise;
  }

  public Location subpremise(String subpremise) {
    this.subpremise = subpremise;
    return this;
  }

   /**
   * Get subpremise
   * @return subpremise
  **/
  public String getSubpremise() {
    return subpremise;
  }

  public void setSubpremise(String subpremise) {
    this.subpremise = subpremise;
  }

  public Location latitude(BigDecimal latitude) {
    this.latitude = latitude;
    return this;
  }

   /**
   * Breitengrad (WGS 84)
   * @return latitude
  **/
  public BigDecimal getLatitude() {
    return latitude;
  }

  public void setLatitude(BigDecimal latitude) {
    this.latitude = latitude;
  }

  public Location longitude(BigDecimal longitude) {
    this.longitude = longitude;
    return this;
  }

   /**
   * Längengrad (WGS 84)
   * @return longitude
  **/
  public BigDecimal getLongitude() {
    return longitude;
  }

  public void setLongitude(BigDecimal longitude) {
    this.longitude = longitude;
  }

  public Location address(Address address) {
    this.address = address;
    return this;
  }

   /**
   * Get address
   * @return address
  **/
  public Address getAddress() {
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means an instance of any subclass never
    // equals a plain Location, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Location location = (Location) o;
    return Objects.equals(this.name, location.name) &&
        Objects.equals(this.premise, location.premise) &&
        Objects.equals(this.subpremise, location.subpremise) &&
        Objects.equals(this.latitude, location.latitude) &&
        Objects.equals(this.longitude, location.longitude) &&
        Objects.equals(this.address, location.address);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal objects give equal hashes; null
    // fields are allowed.
    return Objects.hash(name, premise, subpremise, latitude, longitude, address);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Location {\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    premise: ").append(toIndentedString(premise)).append("\n");
    sb.append("    subpremise: ").append(toIndentedString(subpremise)).append("\n");
    sb.append("    latitude: ").append(toIndentedString(latitude)).append("\n");
    sb.append("    longitude: ").append(toIndentedString(longitude)).append("\n");
    sb.append("    address: ").append(toIndentedString(address)).append("\n");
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
    // Indents the continuation lines of a nested value such as the Address, so "a\nb" becomes "a\n
    // b" and nested output lines up under its field name.
    return o.toString().replace("\n", "\n    ");
  }

}
