/*
 * Dagger binding that builds EnumeratorMapper and injects its AccountMapper and AccountLoader
 * fields. attach resolves both bindings by key and getDependencies reports them as
 * member-injection dependencies. get constructs the mapper and hands it to injectMembers. attach
 * has to run before get or injectMembers, since both read the linked bindings.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binding<EnumeratorMapper> implementation which injects members.
 *
 */
public final class EnumeratorMapper$$InjectAdapter extends Binding<EnumeratorMapper> {

	private Binding<AccountMapper> accountMapper;
	private Binding<AccountLoader> accountLoader;

	public EnumeratorMapper$$InjectAdapter() {
		super(
				"ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper",
				"members/ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper",
				true, EnumeratorMapper.class);
	}

	@Override
	public void attach(Linker linker) {
		accountMapper = (Binding<AccountMapper>) linker.requestBinding(
				"ch.abacus.android.abaclik2.activity.transfer.AccountMapper",
				EnumeratorMapper.class, EnumeratorMapper$$InjectAdapter.class.getClassLoader());
		accountLoader = (Binding<AccountLoader>) linker.requestBinding(
				"ch.abacus.android.abaclik2.activity.transfer.AccountLoader",
				EnumeratorMapper.class, EnumeratorMapper$$InjectAdapter.class.getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
								Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(accountMapper);
		injectMembersBindings.add(accountLoader);
	}

	@Override
	public EnumeratorMapper get() {
		EnumeratorMapper result = new EnumeratorMapper();
		injectMembers(result);
		return result;
	}

	/**
	 * Writes to package-private fields directly, so this adapter has to stay in EnumeratorMapper's
	 * package.
	 */
	@Override
	public void injectMembers(EnumeratorMapper object) {
		object.accountMapper = accountMapper.get();
		object.accountLoader = accountLoader.get();
	}

}
