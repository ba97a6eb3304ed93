/*
 * Dagger binding for the singleton GeoObjectMapper; get calls the no-argument constructor directly
 * because the mapper has no injected members.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;

public final class GeoObjectMapper$$InjectAdapter extends Binding<GeoObjectMapper> {

	public GeoObjectMapper$$InjectAdapter() {
		super(
				"ch.abacus.android.abaclik2.activity.transfer.GeoObjectMapper",
				"members/ch.abacus.android.abaclik2.activity.transfer.GeoObjectMapper",
				true, GeoObjectMapper.class);
	}

	@Override
	public GeoObjectMapper get() {
		GeoObjectMapper result = new GeoObjectMapper();
		return result;
	}

}
