package ch.abacus.android.abaclik2.geo.geocoding.nominatim;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a Nominatim reverse geocoding request (format=json, addressdetails=1): the position
 * and the address found there.
 */
public class NominatimResult {

    public Double lat;

    public Double lon;

    public Address address;

    /**
     * Address details of a Nominatim result. The street is Nominatim's "road"; the name of the
     * place is taken from the key of its kind (amenity, shop, building, ...).
     */
    public static class Address {

        @SerializedName(value = "name", alternate = {"amenity", "shop", "tourism", "leisure", "building", "office"})
        public String name;

        @SerializedName(value = "street", alternate = {"road", "pedestrian", "footway"})
        public String street;

        public String house_number;

        public String postcode;

        public String city;

        public String town;

        public String village;

        public String country;

        public String country_code;
    }
}
