/*
 * Holds one GEO_OBJECT row: a set of address and name text fields, two coordinates, two flags, two
 * URLs and a creation time. Every instance field is a reference type, so each can be null, and the
 * DAO maps null to a NULL column. ID_COMPARATOR orders instances by their database id. It handles
 * null objects and null ids before comparing ids as numbers, so it can sort lists that mix saved
 * and unsaved objects.
 */
package ch.abacus.android.abaclik2.data;

import java.util.Comparator;

/**
 * Entity mapped to table "GEO_OBJECT".
 */
public class GeoObject {

    // KEEP FIELDS - put your custom fields here
    public static final Comparator<GeoObject> ID_COMPARATOR = new Comparator<GeoObject>() {
        // Returns a negative, zero or positive int. The method reads lhs.id and rhs.id directly,
        // which the private field allows because the comparator is declared inside GeoObject.
        @Override
        public int compare(GeoObject lhs, GeoObject rhs) {
            // Identical references, including two nulls, compare as equal. Otherwise entities are
            // ordered by id when both ids are present. Null elements sort first, then entities
            // without an id.
            if (lhs == rhs) return 0;
            // With exactly one side null, the null side is smaller: compare(null, g) gives -1 and
            // compare(g, null) gives 1.
            if (lhs == null || rhs == null) return (lhs == null) ? -1 : 1;
            // If lhs.id is null and rhs.id is 5, the result is -1; if lhs.id is 5 and rhs.id is
            // null, it is 1. When both ids are null, the result comes from
            // System.identityHashCode, which depends on the instance rather than its fields, so
            // that order can change between runs.
            if (lhs.id == null || rhs.id == null) return (lhs.id == null) ? ((rhs.id == null) ? Integer.compare(System.identityHashCode(lhs), System.identityHashCode(rhs)) : -1) : 1;
            // Long.compareTo compares numerically, so ids 3 and 12 put 3 first, and two distinct
            // objects with equal ids compare as 0.
            return lhs.id.compareTo(rhs.id);
        }
    };
    // KEEP FIELDS END

    private Long id;
    private String uid;
    private String authority;
    private String name;
    private String firstname;
    private String surname;
    private String street;
    private String houseNumber;
    private String crossStreet;
    private String premise;
    private String subpremise;
    private String postcode;
    private String city;
    private String district;
    private String state;
    private String country;
    private String countryCode;
    /**
     * A boxed Double, so a missing coordinate stays null rather than becoming 0.0; GeoObjectDao
     * stores it in a REAL column.
     */
    private Double latitude;
    private Double longitude;
    private String url;
    private String mobileUrl;
    /**
     * A boxed Boolean, so the flag has three states (true, false and null), which the DAO stores
     * as 1, 0 or NULL.
     */
    private Boolean fuzzed;
    private Boolean verified;
    /**
     * Persisted by the DAO as milliseconds since the epoch and rebuilt from that number on load.
     */
    private java.util.Date createdAt;

    public GeoObject() {
    }

    /**
     * Sets only the id; every other field stays null.
     */
    public GeoObject(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the column order in GeoObjectDao.Properties, and readEntity
     * calls this constructor positionally. Swapping two String parameters would still compile but
     * would load values into the wrong fields.
     */
    public GeoObject(Long id, String uid, String authority, String name, String firstname, String surname, String street, String houseNumber, String crossStreet, String premise, String subpremise, String postcode, String city, String district, String state, String country, String countryCode, Double latitude, Double longitude, String url, String mobileUrl, Boolean fuzzed, Boolean verified, java.util.Date createdAt) {
        this.id = id;
        this.uid = uid;
        this.authority = authority;
        this.name = name;
        this.firstname = firstname;
        this.surname = surname;
        this.street = street;
        this.houseNumber = houseNumber;
        this.crossStreet = crossStreet;
        this.premise = premise;
        this.subpremise = subpremise;
        this.postcode = postcode;
        this.city = city;
        this.district = district;
        this.state = state;
        this.country = country;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.url = url;
        this.mobileUrl = mobileUrl;
        this.fuzzed = fuzzed;
        this.verified = verified;
        this.createdAt = createdAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getCrossStreet() {
        return crossStreet;
    }

    public void setCrossStreet(String crossStreet) {
        this.crossStreet = crossStreet;
    }

    public String getPremise() {
        return premise;
    }

    public void setPremise(String premise) {
        this.premise = premise;
    }

    public String getSubpremise() {
        return subpremise;
    }

    public void setSubpremise(String subpremise) {
        this.subpremise = subpremise;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public Boolean getFuzzed() {
        return fuzzed;
    }

    public void setFuzzed(Boolean fuzzed) {
        this.fuzzed = fuzzed;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

}
