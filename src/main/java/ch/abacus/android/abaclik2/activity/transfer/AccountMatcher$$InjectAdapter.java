package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<AccountMatcher>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting the constructor ({@code AccountMatcher()})</li>
 * <li>Injecting fields annotated with {@code @javax.inject.Inject}</li>
 * <li>Injecting methods annotated with {@code @javax.inject.Inject}</li>
 * <li>Providing the injectable type ({@code AccountMatcher})</li>
 * <li>Providing {@code dagger.MembersInjector<AccountMatcher>}</li>
 * </ul>
 */
public final class AccountMatcher$$InjectAdapter extends Binding<AccountMatcher> {
	/**
	 * Set in attach; null until linking has run.
	 */
	private Binding<DataImportHelper> dataImportHelper;

	public AccountMatcher$$InjectAdapter() {
		// Provide key, members key with the "members/" prefix, and true for singleton scope,
		// matching @Singleton on AccountMatcher.
		super("ch.abacus.android.abaclik2.activity.transfer.AccountMatcher", "members/ch.abacus.android.abaclik2.activity.transfer.AccountMatcher", true, AccountMatcher.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// The string key must name DataImportHelper's fully qualified type. Moving or renaming
		// that class needs this key updated.
		dataImportHelper = (Binding<DataImportHelper>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.DataImportHelper", AccountMatcher.class, AccountMatcher$$InjectAdapter.class.getClassLoader());
	}

	/**
	 * Used internally gather the complete list of bindings that must be linked
	 * for ordering. Add all dependencies of the injectable type to {@code
	 * getBindings}, and add all members of the injectable type to {@code
	 * injectMembersBindings}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Listed as a members dependency because AccountMatcher takes it through a field, not
		// through its constructor.
		injectMembersBindings.add(dataImportHelper);
	}

	/**
	 * Returns a fully-injected instance of this injectable type. The returned
	 * instance will not be reused for future calls to this method.
	 */
	@Override
	public AccountMatcher get() {
		// Construction comes first, then field injection; dataImportHelper is null in between.
		AccountMatcher result = new AccountMatcher();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects dependencies into the fields and methods of {@code t}. Ignores
	 * the presence or absence of an injectable constructor.
	 */
	@Override
	public void injectMembers(AccountMatcher object) {
		object.dataImportHelper = dataImportHelper.get();
	}

}
