/*
 * Serializable value object for a place with address fields and an optional coordinate. The
 * coordinate is transient and is written by hand as a presence flag followed by latitude and
 * longitude, so writeObject and readObject must keep the same order.
 */
package ch.abacus.android.abaclik2.geo.geocoding.dto;

import android.provider.ContactsContract;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GeoObjectDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String AUTHORITY_EXTERNAL = "external";

	public static final String AUTHORITY_USER = "user";

	/**
	 * The contacts content URI, kept as a string.
	 */
	public static final String AUTHORITY_CONTACTS = ContactsContract.Contacts.CONTENT_URI.toString();

	public String id;
	public String authority;
	public String name;
	public String street;
	public String streetNumber;
	public String locality;
	public String zipCode;
	public String country;
	public String countryCode;
	public transient LatLng coordinate;

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeBoolean(coordinate != null);
		if (coordinate != null) {
			out.writeDouble(coordinate.latitude);
			out.writeDouble(coordinate.longitude);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (in.readBoolean()) {
			double latitude = in.readDouble();
			double longitude = in.readDouble();
			coordinate = new LatLng(latitude, longitude);
		}
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * id is not checked, and a coordinate at exactly 0,0 counts as absent, so an object with only
	 * an id and coordinate 0,0 is empty.
	 */
	public boolean isEmpty() {
		return authority == null && country == null && countryCode == null && locality == null && name == null
				&& street == null && streetNumber == null && zipCode == null
				&& (coordinate == null || (coordinate.latitude == 0d && coordinate.longitude == 0d));
	}
}
