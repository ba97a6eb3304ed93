/*
 * Builds one autocomplete suggestion row, either from a Nominatim geocoding result or from a
 * stored GeoObject. The Nominatim path derives a short title from the display name, a "place,
 * country" location line, a drawable for the row icon from the result's class and type, and a
 * GeoObjectDto whose name is replaced by the short title. The GeoObject path takes name, location
 * and coordinates straight from the object.
 */
package ch.abacus.android.abaclik2.geo.geocoding.dto;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimGeocodingResult;
import ch.abacus.android.abaclik2.geo.mapping.GeoObjectMapper;
import ch.abacus.android.lib.util.StringUtils;

import com.google.android.gms.maps.model.LatLng;

public class GeoAutocompleteDto {
    private String foundSearchString;
    private final LatLng latLng;
    private String location;
    private int resourceId;
    /**
     * The DTO handed on with the suggestion; in the Nominatim path its name is the short title,
     * not the full display name.
     */
    private final GeoObjectDto geoObjectDto;

    public GeoAutocompleteDto(NominatimGeocodingResult nominatimGeocodingServiceResult) {
        initializeSearchString(nominatimGeocodingServiceResult);
        initializeLocation(nominatimGeocodingServiceResult);
        initializeIcon(nominatimGeocodingServiceResult);
        this.latLng = new LatLng(nominatimGeocodingServiceResult.getLat(), nominatimGeocodingServiceResult.getLon());

        this.geoObjectDto = GeoObjectMapper.makeDto(nominatimGeocodingServiceResult);
        // Overrides the name set by the mapper so the DTO and the row show the same text; it reads
        // foundSearchString, so initializeSearchString must have run first.
        this.geoObjectDto.name = this.foundSearchString;
    }

    /**
     * resourceId is not set by this constructor and stays 0 until setResourceId is called.
     */
    public GeoAutocompleteDto(GeoObject geoObject) {
        this.foundSearchString = geoObject.getName();
        // The location line is the second element of the mapper's string tuple.
        this.location = GeoObjectMapper.toStringTuple(geoObject)[1];
        this.latLng = new LatLng(geoObject.getLatitude(), geoObject.getLongitude());
        this.geoObjectDto = GeoObjectMapper.makeDto(geoObject);
    }

    @Override
    public String toString() {
        // Returns only the short title, so anything that renders this object through toString
        // shows the text before the first comma.
        return this.foundSearchString;
    }

    public String getFoundSearchText() {
        return foundSearchString;
    }

    public LatLng getLatLong() {
        return latLng;
    }

    public String getLocation() {
        return location;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public GeoObjectDto getGeoObjectDto() {
        return this.geoObjectDto;
    }

    /**
     * Keeps the text before the first comma: "Bahnhof, Bern, Schweiz" gives "Bahnhof". split drops
     * trailing empty strings, so only a display name made solely of commas yields no parts and
     * falls back to the whole string.
     */
    private void initializeSearchString(NominatimGeocodingResult nominatimGeocodingServiceResult) {
        String[] searchTextParts = nominatimGeocodingServiceResult.getDisplayName().split(",");
        if(searchTextParts.length > 0) {
            this.foundSearchString = searchTextParts[0];
        } else {
            this.foundSearchString = nominatimGeocodingServiceResult.getDisplayName();
        }
    }

    /**
     * Picks the first non-blank of city, town and village and appends ", country" when a country
     * is present; e.g. town "Thun" and country "Schweiz" give "Thun, Schweiz". With none of the
     * three, the location is the country alone, which may itself be null or blank.
     */
    private void initializeLocation(NominatimGeocodingResult nominatimGeocodingServiceResult) {
        String countrySuffix = "";
        if (!StringUtils.isNullOrBlank(nominatimGeocodingServiceResult.address.country)) {
            countrySuffix = ", " + nominatimGeocodingServiceResult.address.country;
        }

        if (!StringUtils.isNullOrBlank(nominatimGeocodingServiceResult.address.city)) {
            this.location = nominatimGeocodingServiceResult.address.city + countrySuffix;
        } else if (!StringUtils.isNullOrBlank(nominatimGeocodingServiceResult.address.town)) {
            this.location = nominatimGeocodingServiceResult.address.town + countrySuffix;
        } else if (!StringUtils.isNullOrBlank(nominatimGeocodingServiceResult.address.village)) {
            this.location = nominatimGeocodingServiceResult.address.village + countrySuffix;
        } else {
            this.location = nominatimGeocodingServiceResult.address.country;
        }
    }

    /**
     * Tests are substring matches taken in order, so the first hit wins: type "fast_food" gives
     * the food icon, and a type containing "bar" gives the break icon even when the class is
     * "railway". A blank class or type, or no match at all, gives the generic location icon.
     */
    private void initializeIcon(NominatimGeocodingResult nominatimGeocodingServiceResult) {
        if(!StringUtils.isNullOrBlank(nominatimGeocodingServiceResult.getClazz()) && !StringUtils.isNullOrBlank(nominatimGeocodingServiceResult.getType())) {
            if (nominatimGeocodingServiceResult.getType().contains("restaurant")
                    || nominatimGeocodingServiceResult.getType().contains("food_court")
                    || nominatimGeocodingServiceResult.getType().contains("fast_food")
                    || nominatimGeocodingServiceResult.getType().contains("bbq")) {
                this.resourceId = R.drawable.ic_row_category_food;

            } else if (nominatimGeocodingServiceResult.getType().contains("bar")) {
                this.resourceId = R.drawable.ic_row_category_break;
            } else if (nominatimGeocodingServiceResult.getType().contains("cafe")) {
                this.resourceId = R.drawable.ic_row_category_break;

            } else if (nominatimGeocodingServiceResult.getClazz().contains("public_transport")
                    || nominatimGeocodingServiceResult.getClazz().contains("railway")
                    || nominatimGeocodingServiceResult.getType().contains("train_station")
                    || nominatimGeocodingServiceResult.getType().contains("transportation")
                    || nominatimGeocodingServiceResult.getType().contains("bus_stop")) {
                this.resourceId = R.drawable.ic_row_category_transportation;

            } else if (nominatimGeocodingServiceResult.getClazz().contains("shop")) {
                this.resourceId = R.drawable.ic_row_category_shopping;
            } else if (nominatimGeocodingServiceResult.getClazz().contains("aeroway")) {
                this.resourceId = R.drawable.ic_row_trip;
            } else if (nominatimGeocodingServiceResult.getType().contains("fuel")) {
                this.resourceId = R.drawable.ic_row_category_fuel;
            } else if (nominatimGeocodingServiceResult.getType().contains("hotel")) {
                this.resourceId = R.drawable.ic_row_category_lodging;
            } else {
                this.resourceId = R.drawable.ic_row_location;
            }
        } else {
            this.resourceId = R.drawable.ic_row_location;
        }
    }
}
