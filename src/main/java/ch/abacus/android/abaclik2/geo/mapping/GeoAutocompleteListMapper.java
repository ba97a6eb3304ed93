/*
 * Turns an array of Nominatim geocoding results into an autocomplete list DTO that keeps the
 * previous value it was given. Results are kept in input order, and any result whose class is
 * barrier, tourism or waterway is left out.
 */
package ch.abacus.android.abaclik2.geo.mapping;

import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoAutocompleteDto;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoAutocompleteListDto;
import ch.abacus.android.abaclik2.geo.geocoding.nominatim.NominatimGeocodingResult;

public class GeoAutocompleteListMapper {

    public static GeoAutocompleteListDto makeDto(NominatimGeocodingResult[] response, String previous) {
        GeoAutocompleteListDto geoAutocompleteListDto = new GeoAutocompleteListDto(previous);
        // An empty array still yields a list DTO carrying the previous value, with no entries.
        for (NominatimGeocodingResult geoObjectLocal : response) {
            if (isRelevant(geoObjectLocal)) {
                geoAutocompleteListDto.entries.add(new GeoAutocompleteDto(geoObjectLocal));
            }
        }

        return geoAutocompleteListDto;
    }

    /**
     * Lowercases the class before comparing, so "Tourism" is dropped like "tourism". This assumes
     * getClazz() never returns null.
     */
    private static boolean isRelevant(NominatimGeocodingResult result) {
        return !result.getClazz().toLowerCase().equals("barrier")
                && !result.getClazz().toLowerCase().equals("tourism")
                && !result.getClazz().toLowerCase().equals("waterway");
    }
}
