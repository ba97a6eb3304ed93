/*
 * Gson-mapped postal address of a location, made of twelve independent string fields, each read
 * under a JSON key of the same name. Every field starts as null and is written by a chaining
 * method that returns this or by a plain setter, and no value is checked, trimmed or derived from
 * another field. Unlike the enumerator-based models, Address has no superclass fields, so equals,
 * hashCode and toString cover only these twelve strings, in declaration order. toString puts each
 * field on its own line and prints unset fields as "null".
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Postal address of a location.
 */
public class Address {
  /**
   * name, firstname and lastname are stored separately; nothing builds name from the other two or
   * keeps them in step.
   */
  @SerializedName("name")
  private String name = null;

  @SerializedName("firstname")
  private String firstname = null;

  @SerializedName("lastname")
  private String lastname = null;

  @SerializedName("street")
  private String street = null;

  @SerializedName("crossStreet")
  private String crossStreet = null;

  /**
   * houseNumber is a string, so values such as "12a" are kept as given.
   */
  @SerializedName("houseNumber")
  private String houseNumber = null;

  @SerializedName("district")
  private String district = null;

  /**
   * postcode is a string and is not checked, so its format is whatever the caller or the JSON
   * provides.
   */
  @SerializedName("postcode")
  private String postcode = null;

  @SerializedName("city")
  private String city = null;

  @SerializedName("state")
  private String state = null;

  @SerializedName("country")
  private String country = null;

  /**
   * Nothing checks the format here; the setter and the chaining method accept any string,
   * including an empty one.
   */
  @SerializedName("countryCode")
  private String countryCode = null;

  /**
   * Returns this so an address can be built in one expression, e.g. new
   * Address().street("Main").houseNumber("5").city("Bern").
   */
  public Address name(String name) {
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

  /**
   * Overwrites the field without any check; passing null clears it.
   */
  public void setName(String name) {
    this.name = name;
  }

  public Address firstname(String firstname) {
    this.firstname = firstname;
    return this;
  }

   /**
   * Get firstname
   * @return firstname
  **/
  public String getFirstname() {
    return firstname;
  }

  public void setFirstname(String firstname) {
    this.firstname = firstname;
  }

  public Address lastname(String lastname) {
    this.lastname = lastname;
    return this;
  }

   /**
   * Get lastname
   * @return lastname
  **/
  public String getLastname() {
    return lastname;
  }

  public void setLastname(String lastname) {
    this.lastname = lastname;
  }

  public Address street(String street) {
    this.street = street;
    return this;
  }

   /**
   * Get street
   * @return street
  **/
  public String getStreet() {
    return street;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public Address crossStreet(String crossStreet) {
    this.crossStreet = crossStreet;
    return this;
  }

   /**
   * Get crossStreet
   * @return crossStreet
  **/
  public String getCrossStreet() {
    return crossStreet;
  }

  public void setCrossStreet(String crossStreet) {
    this.crossStreet = crossStreet;
  }

  public Address houseNumber(String houseNumber) {
    this.houseNumber = houseNumber;
    return this;
  }

   /**
   * Get houseNumber
   * @return houseNumber
  **/
  public String getHouseNumber() {
    return houseNumber;
  }

  public void setHouseNumber(String houseNumber) {
    this.houseNumber = houseNumber;
  }

  public Address district(String district) {
    this.district = district;
    return this;
  }

   /**
   * Get district
   * @return district
  **/
  public String getDistrict() {
    return district;
  }

  public void setDistrict(String district) {
    this.district = district;
  }

  public Address postcode(String postcode) {
    this.postcode = postcode;
    return this;
  }

   /**
   * Get postcode
   * @return postcode
  **/
  public String getPostcode() {
    return postcode;
  }

  public void setPostcode(String postcode) {
    this.postcode = postcode;
  }

  public Address city(String city) {
    this.city = city;
    return this;
  }

   /**
   * Get city
   * @return city
  **/
  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public Address state(String state) {
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public Address country(String country) {
    this.country = country;
    return this;
  }

   /**
   * Get country
   * @return country
  **/
  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public Address countryCode(String countryCode) {
    this.countryCode = countryCode;
    return this;
  }

   /**
   * ISO 3166-1 alpha-2 Code des Landes
   * @return countryCode
  **/
  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass() test makes a subclass instance unequal to a plain Address, even when all its
    // fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Address address = (Address) o;
    // Compares all twelve fields with case-sensitive String.equals, so "Bern" and "bern" make two
    // addresses unequal; two addresses whose fields are all null are equal.
    return Objects.equals(this.name, address.name) &&
        Objects.equals(this.firstname, address.firstname) &&
        Objects.equals(this.lastname, address.lastname) &&
        Objects.equals(this.street, address.street) &&
        Objects.equals(this.crossStreet, address.crossStreet) &&
        Objects.equals(this.houseNumber, address.houseNumber) &&
        Objects.equals(this.district, address.district) &&
        Objects.equals(this.postcode, address.postcode) &&
        Objects.equals(this.city, address.city) &&
        Objects.equals(this.state, address.state) &&
        Objects.equals(this.country, address.country) &&
        Objects.equals(this.countryCode, address.countryCode);
  }

  @Override
  public int hashCode() {
    // Hashes the same twelve fields that equals compares, so equal addresses always give the same
    // hash.
    return Objects.hash(name, firstname, lastname, street, crossStreet, houseNumber, district, postcode, city, state, country, countryCode);
  }


  @Override
  public java.lang.String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Address {\n");
    // Each field is printed on its own line, in declaration order, with a four-space indent.
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    firstname: ").append(toIndentedString(firstname)).append("\n");
    sb.append("    lastname: ").append(toIndentedString(lastname)).append("\n");
    sb.append("    street: ").append(toIndentedString(street)).append("\n");
    sb.append("    crossStreet: ").append(toIndentedString(crossStreet)).append("\n");
    sb.append("    houseNumber: ").append(toIndentedString(houseNumber)).append("\n");
    sb.append("    district: ").append(toIndentedString(district)).append("\n");
    sb.append("    postcode: ").append(toIndentedString(postcode)).append("\n");
    sb.append("    city: ").append(toIndentedString(city)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    country: ").append(toIndentedString(country)).append("\n");
    sb.append("    countryCode: ").append(toIndentedString(countryCode)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private java.lang.String toIndentedString(java.lang.Object o) {
    // Null fields print as "null", so they still show up in the output.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
