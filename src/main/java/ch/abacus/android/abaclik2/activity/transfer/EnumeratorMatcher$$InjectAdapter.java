/*
 * Dagger binding that builds EnumeratorMatcher and fills its AccountMatcher and DataImportHelper
 * fields. attach links both keys with EnumeratorMatcher as the requester. getDependencies lists
 * them under member injection because they arrive through fields. get constructs the matcher and
 * passes it to injectMembers, which needs attach to have run first.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binding<EnumeratorMatcher> implementation which injects members.
 *
 */
public final class EnumeratorMatcher$$InjectAdapter extends Binding<EnumeratorMatcher> {

	private Binding<AccountMatcher> accountMatcher;
	private Binding<DataImportHelper> dataImportHelper;

	public EnumeratorMatcher$$InjectAdapter() {
		super(
				"ch.abacus.android.abaclik2.activity.transfer.EnumeratorMatcher",
				"members/ch.abacus.android.abaclik2.activity.transfer.EnumeratorMatcher",
				true, EnumeratorMatcher.class);
	}

	@Override
	public void attach(Linker linker) {
		accountMatcher = (Binding<AccountMatcher>) linker.requestBinding(
				"ch.abacus.android.abaclik2.activity.transfer.AccountMatcher",
				EnumeratorMatcher.class, EnumeratorMatcher$$InjectAdapter.class.getClassLoader());
		dataImportHelper = (Binding<DataImportHelper>) linker.requestBinding(
				"ch.abacus.android.abaclik2.activity.transfer.DataImportHelper",
				EnumeratorMatcher.class, EnumeratorMatcher$$InjectAdapter.class.getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
								Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(accountMatcher);
		injectMembersBindings.add(dataImportHelper);
	}

	@Override
	public EnumeratorMatcher get() {
		EnumeratorMatcher result = new EnumeratorMatcher();
		injectMembers(result);
		return result;
	}

	/**
	 * Writing the fields directly requires this adapter to share EnumeratorMatcher's package.
	 */
	@Override
	public void injectMembers(EnumeratorMatcher object) {
		object.accountMatcher = accountMatcher.get();
		object.dataImportHelper = dataImportHelper.get();
	}

}
