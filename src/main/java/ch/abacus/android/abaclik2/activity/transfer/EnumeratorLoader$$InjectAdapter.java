/*
 * Dagger binding that builds EnumeratorLoader and fills its three package-private injected fields.
 * attach must run first to resolve the mapper, matcher and DaoSession bindings. get then
 * constructs the loader and passes it to injectMembers, which takes one value from each linked
 * binding.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binding<EnumeratorLoader> implementation which injects members.
 *
 */
public final class EnumeratorLoader$$InjectAdapter extends Binding<EnumeratorLoader> {

	private Binding<EnumeratorMapper> enumeratorMapper;
	private Binding<EnumeratorMatcher> enumeratorMatcher;
	private Binding<DaoSession> daoSession;

	public EnumeratorLoader$$InjectAdapter() {
		super(
				"ch.abacus.android.abaclik2.activity.transfer.EnumeratorLoader",
				"members/ch.abacus.android.abaclik2.activity.transfer.EnumeratorLoader",
				true, EnumeratorLoader.class);
	}

	/**
	 * Each dependency is requested by its key, and EnumeratorLoader.class is named as the class
	 * that needs it.
	 */
	@Override
	public void attach(Linker linker) {
		enumeratorMapper = (Binding<EnumeratorMapper>) linker.requestBinding(
				"ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper",
				EnumeratorLoader.class, EnumeratorLoader$$InjectAdapter.class.getClassLoader());
		enumeratorMatcher = (Binding<EnumeratorMatcher>) linker
				.requestBinding(
						"ch.abacus.android.abaclik2.activity.transfer.EnumeratorMatcher",
						EnumeratorLoader.class, EnumeratorLoader$$InjectAdapter.class.getClassLoader());
		daoSession = (Binding<DaoSession>) linker.requestBinding(
				"ch.abacus.android.abaclik2.data.DaoSession",
				EnumeratorLoader.class, EnumeratorLoader$$InjectAdapter.class.getClassLoader());
	}

	/**
	 * All three are listed as member-injection dependencies because the loader receives them
	 * through fields rather than constructor arguments, so getBindings stays empty.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
								Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(enumeratorMapper);
		injectMembersBindings.add(enumeratorMatcher);
		injectMembersBindings.add(daoSession);
	}

	@Override
	public EnumeratorLoader get() {
		EnumeratorLoader result = new EnumeratorLoader();
		injectMembers(result);
		return result;
	}

	/**
	 * If this runs before attach, the binding fields are still null and each get call fails.
	 */
	@Override
	public void injectMembers(EnumeratorLoader object) {
		object.enumeratorMapper = enumeratorMapper.get();
		object.enumeratorMatcher = enumeratorMatcher.get();
		object.daoSession = daoSession.get();
	}

}
