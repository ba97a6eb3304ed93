/*
 * Converts stored GeoObject entities and Nominatim results into GeoObjectDto values, and builds
 * display text for locations. build is the shared joiner: it yields null when any part is missing.
 * The toString variants rely on that null to fall back to the next, less specific choice.
 * toLengthLimitedString instead fills a buffer group by group through appendLengthLimitedLine and
 * stops at the first group that would push past the length limit.
 */
package ch.abacus.android.abaclik2.geo.mapping;

import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimGeocodingResult;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimResult;
import ch.abacus.android.lib.util.StringUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GeoObjectMapper {

    /**
     * Joins the parts with ", ", but returns null as soon as any part is null or empty, so
     * build(street, city) exists only when both are present. For example, ("Main St", "Bern")
     * gives "Main St, Bern" and ("Main St", "") gives null. Zero parts leave the builder empty and
     * also give null. A blank part such as " " is not empty and is kept.
     */
    public static String build(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (Strings.emptyToNull(part) == null) {
                return null;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
        return Strings.emptyToNull(sb.toString());
    }

    /**
     * Copies authority, but neither street number nor zip code is copied from the entity.
     */
    public static GeoObjectDto makeDto(GeoObject geoObject) {
        GeoObjectDto geoObjectDto = new GeoObjectDto();
        geoObjectDto.authority = geoObject.getAuthority();
        geoObjectDto.country = geoObject.getCountry();
        geoObjectDto.countryCode = geoObject.getCountryCode();
        geoObjectDto.coordinate = makeLatLng(geoObject.getLatitude(), geoObject.getLongitude());
        geoObjectDto.locality = geoObject.getCity();
        geoObjectDto.name = geoObject.getName();
        geoObjectDto.street = geoObject.getStreet();

        return geoObjectDto;
    }

    /**
     * The coordinate is null unless both lat and lon are present and not NaN.
     */
    public static GeoObjectDto makeDto(NominatimResult response) {
        GeoObjectDto geoObjectDto = new GeoObjectDto();
        geoObjectDto.country = response.address.country;
        geoObjectDto.countryCode = response.address.country_code;
        geoObjectDto.coordinate = makeLatLng(response.lat, response.lon);
        geoObjectDto.locality = response.address.city;
        geoObjectDto.name = response.address.name;
        geoObjectDto.street = response.address.street;
        geoObjectDto.streetNumber = response.address.house_number;
        geoObjectDto.zipCode = response.address.postcode;

        return geoObjectDto;
    }

    public static GeoObjectDto makeDto(NominatimGeocodingResult response) {
        GeoObjectDto geoObjectDto = new GeoObjectDto();
        geoObjectDto.country = response.address.country;
        geoObjectDto.countryCode = response.address.country_code;
        geoObjectDto.coordinate = makeLatLng(response.getLat(), response.getLon());
        geoObjectDto.locality = response.address.city;
        geoObjectDto.name = response.address.name;
        geoObjectDto.street = response.address.street;
        geoObjectDto.streetNumber = response.address.house_number;
        geoObjectDto.zipCode = response.address.postcode;

        return geoObjectDto;
    }

    /**
     * Returns null rather than a LatLng when either value is null or NaN.
     */
    private static LatLng makeLatLng(Double latitude, Double longitude) {
        if (latitude != null && longitude != null && !Double.isNaN(latitude) && !Double.isNaN(longitude)) {
            return new LatLng(latitude, longitude);
        }

        return null;
    }

    /**
     * Picks the first available of: the name, "street, city" (only if both exist), the city, then
     * the country. Returns null when all are missing.
     */
    public static String toString(GeoObject geoObject) {
        return Optional.fromNullable(build(geoObject.getName()))
                .or(Optional.fromNullable(build(geoObject.getStreet(), geoObject.getCity())))
                .or(Optional.fromNullable(build(geoObject.getCity())))
                .or(Optional.fromNullable(build(geoObject.getCountry())))
                .orNull();
    }

    public static String toString(GeoObjectDto geoObject) {
        return Optional.fromNullable(build(geoObject.name))
                .or(Optional.fromNullable(build(geoObject.street, geoObject.locality)))
                .or(Optional.fromNullable(build(geoObject.locality)))
                .or(Optional.fromNullable(build(geoObject.country)))
                .orNull();
    }

    /**
     * Returns two lines: the most specific label first, then a context line. For example, with no
     * name, street "Main St", no city and country "CH", the result is {"Main St", "CH"}. With only
     * a country it is {country, null}. With nothing at all it is {null, null}.
     */
    public static String[] toStringTuple(GeoObject geoObject) {

        String tuple1 = build(geoObject.getName());
        String tuple2 = build(geoObject.getStreet());
        String tuple3 = build(geoObject.getCity());
        String tuple4 = build(geoObject.getCountry());

        // The context line falls back from "street, city" to the city alone, then to the country.
        if (tuple1 != null) {
            // return object name and street/city/country
            return new String[]{
                    tuple1,
                    Optional.fromNullable(build(geoObject.getStreet(), geoObject.getCity()))
                            .or(Optional.fromNullable(tuple3))
                            .or(Optional.fromNullable(tuple4))
                            .orNull()
            };
        }

        if (tuple2 != null) {
            // return street and city/country
            return new String[]{
                    tuple2,
                    Optional.fromNullable(tuple3)
                            .or(Optional.fromNullable(tuple4))
                            .orNull()
            };
        }

        // return city and country -or- country
        return tuple3 != null ? new String[] {tuple3, tuple4} : new String[] {tuple4, null};
    }

    /**
     * Groups are tried in priority order: person name, object name, street with house number,
     * city, and country (or its code when the country is blank). Groups are joined by "," with no
     * space.
     */
    public static String toLengthLimitedString(GeoObject geoObject, int maxLength) {
        if (geoObject == null) {
            return null;
        }

        List<String[]> texts = Arrays.asList(
                                            new String[] { geoObject.getFirstname(), geoObject.getSurname()},
                                            new String[] { geoObject.getName() },
                                            new String[] { geoObject.getStreet(), geoObject.getHouseNumber() },
                                            new String[] { coalesce(geoObject.getCity()) },
                                            new String[] { coalesce(geoObject.getCountry(), geoObject.getCountryCode())});

        StringBuilder sb = new StringBuilder();

        // The loop ends at the first group that would exceed maxLength, even if a later, shorter
        // group would fit. For example, with maxLength 15 and groups "Main St 5", "Bern" and
        // "Switzerland", the result is "Main St 5,Bern": 14 characters, while adding
        // ",Switzerland" would make 26.
        Iterator<String[]> iter = texts.iterator();

        while (iter.hasNext() && appendLengthLimitedLine(sb, ',', maxLength, iter.next()));

        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Appends one group with its leading separator, and joins the group's non-blank, trimmed items
     * with single spaces. It returns false and rolls back to the earlier length if the whole
     * buffer would exceed maxLength. It returns true otherwise.
     */
    private static boolean appendLengthLimitedLine(StringBuilder sb, char separator, int maxLength, String[] lines) {
        int sbInitialLength = sb.length();

        if (sbInitialLength > 0) {
            sb.append(separator);
        }

        // Marks where this group's text starts after the separator, so a space goes only between
        // items and never after the separator.
        int sbLineLength = sb.length();

        int appendedLines = 0;
        for (String lineItem : lines) {
            if (StringUtils.isNullOrBlank(lineItem)) {
                continue;
            }

            if (sb.length() > sbLineLength) {
                sb.append(" ");
            }
            sb.append(lineItem.trim());

            appendedLines++;
        }

        // The check covers the whole buffer, separator included, so the earlier groups are never
        // cut.
        if (sb.length() > maxLength) {
            sb.setLength(sbInitialLength);
            return false;
        }

        // A group with no usable items drops its separator again but returns true, so the next
        // group is still tried.
        if (appendedLines == 0) {
            sb.setLength(sbInitialLength);
        }

        return true;
    }

    /**
     * Returns the first non-blank text untrimmed, or null if all are null or blank.
     */
    private static String coalesce(String... texts) {
        for (String text : texts) {
            if (!StringUtils.isNullOrBlank(text)) {
                return text;
            }
        }
        return null;
    }
}
