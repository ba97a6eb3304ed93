package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<AccountLoader>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting the constructor ({@code AccountLoader()})</li>
 * <li>Injecting fields annotated with {@code @javax.inject.Inject}</li>
 * <li>Injecting methods annotated with {@code @javax.inject.Inject}</li>
 * <li>Providing the injectable type ({@code AccountLoader})</li>
 * <li>Providing {@code dagger.MembersInjector<AccountLoader>}</li>
 * </ul>
 */
public final class AccountLoader$$InjectAdapter extends Binding<AccountLoader> {
	/**
	 * Set in attach and read in injectMembers; both stay null until linking has run.
	 */
	private Binding<AccountMapper> accountMapper;
	private Binding<DaoSession> daoSession;

	public AccountLoader$$InjectAdapter() {
		// Provide key, members key with the "members/" prefix, and true for singleton scope,
		// matching @Singleton on AccountLoader.
		super("ch.abacus.android.abaclik2.activity.transfer.AccountLoader", "members/ch.abacus.android.abaclik2.activity.transfer.AccountLoader", true, AccountLoader.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Keys are fully qualified type names held as strings. Renaming or moving AccountMapper or
		// DaoSession needs the key changed by hand.
		accountMapper = (Binding<AccountMapper>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountMapper", AccountLoader.class, AccountLoader$$InjectAdapter.class.getClassLoader());
		daoSession = (Binding<DaoSession>)linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", AccountLoader.class, AccountLoader$$InjectAdapter.class.getClassLoader());
	}

	/**
	 * Used internally gather the complete list of bindings that must be linked
	 * for ordering. Add all dependencies of the injectable type to {@code
	 * getBindings}, and add all members of the injectable type to {@code
	 * injectMembersBindings}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both go into the members set because AccountLoader receives them through fields, and its
		// constructor takes nothing.
		injectMembersBindings.add(accountMapper);
		injectMembersBindings.add(daoSession);
	}

	/**
	 * Returns a fully-injected instance of this injectable type. The returned
	 * instance will not be reused for future calls to this method.
	 */
	@Override
	public AccountLoader get() {
		AccountLoader result = new AccountLoader();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects dependencies into the fields and methods of {@code t}. Ignores
	 * the presence or absence of an injectable constructor.
	 */
	@Override
	public void injectMembers(AccountLoader object) {
		// Relies on attach having run first; before that both bindings are null.
		object.accountMapper = accountMapper.get();
		object.daoSession = daoSession.get();
	}

}
