/*
 * Holds the suggestions for one search query; entries starts empty and is filled by the caller.
 */
package ch.abacus.android.abaclik2.geo.geocoding.dto;

import java.util.ArrayList;

public class GeoAutocompleteListDto {
    public final String searchQuery;
    public ArrayList<GeoAutocompleteDto> entries;

    public GeoAutocompleteListDto(String searchQuery) {
        super();
        this.searchQuery = searchQuery;
        this.entries = new ArrayList<>();
    }
}
