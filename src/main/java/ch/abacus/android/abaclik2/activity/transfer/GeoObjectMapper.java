/*
 * Copies the fields of an imported GeoObjectDto one by one onto a new GeoObject, and the creation
 * time is the only value converted on the way.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.GeoObject;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GeoObjectMapper {

	@Inject
	public GeoObjectMapper() {
	}

	public GeoObject map(DataImport.GeoObjectDto dto) {
		GeoObject g = new GeoObject();
		g.setAuthority(dto.authority);
		// createdAt holds epoch milliseconds as a nullable number, and null leaves the creation
		// time unset instead of failing on unboxing.
		if (dto.createdAt != null) {
			g.setCreatedAt(new Date(dto.createdAt));
		}
		g.setCity(dto.city);
		g.setCrossStreet(dto.crossStreet);
		g.setCountry(dto.country);
		g.setCountryCode(dto.countryCode);
		g.setDistrict(dto.district);
		g.setFirstname(dto.firstname);
		g.setFuzzed(dto.fuzzed);
		g.setHouseNumber(dto.houseNumber);
		g.setLatitude(dto.latitude);
		g.setLongitude(dto.longitude);
		g.setMobileUrl(dto.mobileUrl);
		g.setName(dto.name);
		g.setPostcode(dto.postcode);
		g.setPremise(dto.premise);
		g.setState(dto.state);
		g.setStreet(dto.street);
		g.setSubpremise(dto.subpremise);
		g.setSurname(dto.surname);
		g.setUid(dto.uid);
		g.setUrl(dto.url);
		g.setVerified(dto.verified);
		return g;
	}

}
