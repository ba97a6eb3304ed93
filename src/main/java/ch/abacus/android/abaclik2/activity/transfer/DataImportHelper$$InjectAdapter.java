/*
 * Dagger binding for DataImportHelper, registered as a singleton; get builds the instance with the
 * no-argument constructor because there are no members or dependencies to link.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;

public final class DataImportHelper$$InjectAdapter extends Binding<DataImportHelper> {

	public DataImportHelper$$InjectAdapter() {
		super(
				"ch.abacus.android.abaclik2.activity.transfer.DataImportHelper",
				"members/ch.abacus.android.abaclik2.activity.transfer.DataImportHelper",
				true, DataImportHelper.class);
	}

	@Override
	public DataImportHelper get() {
		DataImportHelper result = new DataImportHelper();
		return result;
	}

}
