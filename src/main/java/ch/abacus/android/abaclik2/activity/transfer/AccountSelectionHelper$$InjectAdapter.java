package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<AccountSelectionHelper>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting the constructor ({@code AccountSelectionHelper()})</li>
 * <li>Injecting fields annotated with {@code @javax.inject.Inject}</li>
 * <li>Injecting methods annotated with {@code @javax.inject.Inject}</li>
 * <li>Providing the injectable type ({@code AccountSelectionHelper})</li>
 * <li>Providing {@code dagger.MembersInjector<AccountSelectionHelper>}</li>
 * </ul>
 */
public final class AccountSelectionHelper$$InjectAdapter extends Binding<AccountSelectionHelper> {
	/**
	 * Filled by attach and read by injectMembers; null before linking.
	 */
	private Binding<AccountLoader> accountLoader;
	private Binding<AbaCliKAccountManager> accountManager;
	private Binding<AccountMapper> accountMapper;
	private Binding<AccountMatcher> accountMatcher;

	public AccountSelectionHelper$$InjectAdapter() {
		// Provide key, members key with the "members/" prefix, and true for singleton scope,
		// matching @Singleton on AccountSelectionHelper.
		super("ch.abacus.android.abaclik2.activity.transfer.AccountSelectionHelper", "members/ch.abacus.android.abaclik2.activity.transfer.AccountSelectionHelper", true, AccountSelectionHelper.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Each key is the fully qualified name of the matching field's type, kept as a string.
		// Renaming or moving one of those classes requires editing its key here.
		accountLoader = (Binding<AccountLoader>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountLoader", AccountSelectionHelper.class, AccountSelectionHelper$$InjectAdapter.class.getClassLoader());
		accountManager = (Binding<AbaCliKAccountManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AccountSelectionHelper.class, AccountSelectionHelper$$InjectAdapter.class.getClassLoader());
		accountMapper = (Binding<AccountMapper>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountMapper", AccountSelectionHelper.class, AccountSelectionHelper$$InjectAdapter.class.getClassLoader());
		accountMatcher = (Binding<AccountMatcher>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountMatcher", AccountSelectionHelper.class, AccountSelectionHelper$$InjectAdapter.class.getClassLoader());
	}

	/**
	 * Used internally gather the complete list of bindings that must be linked
	 * for ordering. Add all dependencies of the injectable type to {@code
	 * getBindings}, and add all members of the injectable type to {@code
	 * injectMembersBindings}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All four go into the members set because AccountSelectionHelper receives them through
		// fields, and its constructor takes nothing.
		injectMembersBindings.add(accountLoader);
		injectMembersBindings.add(accountManager);
		injectMembersBindings.add(accountMapper);
		injectMembersBindings.add(accountMatcher);
	}

	/**
	 * Returns a fully-injected instance of this injectable type. The returned
	 * instance will not be reused for future calls to this method.
	 */
	@Override
	public AccountSelectionHelper get() {
		// Plain construction followed by field injection; the fields are null until injectMembers
		// returns.
		AccountSelectionHelper result = new AccountSelectionHelper();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects dependencies into the fields and methods of {@code t}. Ignores
	 * the presence or absence of an injectable constructor.
	 */
	@Override
	public void injectMembers(AccountSelectionHelper object) {
		// Relies on attach having run. Each value comes from that dependency's own binding, so its
		// scope decides whether the instance is shared.
		object.accountLoader = accountLoader.get();
		object.accountManager = accountManager.get();
		object.accountMapper = accountMapper.get();
		object.accountMatcher = accountMatcher.get();
	}

}
