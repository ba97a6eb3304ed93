package ch.abacus.android.abaclik2.geo.geocoding.nominatim;

import com.google.gson.annotations.SerializedName;

/**
 * One result of a Nominatim search (format=json, addressdetails=1).
 */
public class NominatimGeocodingResult {

    @SerializedName("display_name")
    private String displayName;

    private Double lat;

    private Double lon;

    @SerializedName("class")
    private String clazz;

    private String type;

    public NominatimResult.Address address;

    public String getDisplayName() {
        return displayName;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    /**
     * The kind of place (e.g. "amenity", "shop", "railway").
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * The subtype within the kind (e.g. "restaurant", "train_station").
     */
    public String getType() {
        return type;
    }
}
