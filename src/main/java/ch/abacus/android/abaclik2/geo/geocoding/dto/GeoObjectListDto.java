/*
 * Holder for a list of place DTOs; entries starts out null.
 */
package ch.abacus.android.abaclik2.geo.geocoding.dto;

import java.util.ArrayList;

public class GeoObjectListDto {
	public ArrayList<GeoObjectDto> entries;
}
