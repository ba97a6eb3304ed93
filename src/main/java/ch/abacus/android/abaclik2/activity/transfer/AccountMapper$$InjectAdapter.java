package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;

/**
 * A {@code dagger.internal.Binding<AccountMapper>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting the constructor ({@code AccountMapper()})</li>
 * <li>Injecting fields annotated with {@code @javax.inject.Inject}</li>
 * <li>Injecting methods annotated with {@code @javax.inject.Inject}</li>
 * <li>Providing the injectable type ({@code AccountMapper})</li>
 * <li>Providing {@code dagger.MembersInjector<AccountMapper>}</li>
 * </ul>
 */
public final class AccountMapper$$InjectAdapter extends Binding<AccountMapper> {

	public AccountMapper$$InjectAdapter() {
		// The true flag gives singleton scope, in line with @Singleton on AccountMapper.
		super("ch.abacus.android.abaclik2.activity.transfer.AccountMapper", "members/ch.abacus.android.abaclik2.activity.transfer.AccountMapper", true, AccountMapper.class);
	}

	/**
	 * Returns a fully-injected instance of this injectable type. The returned
	 * instance will not be reused for future calls to this method.
	 */
	@Override
	public AccountMapper get() {
		// AccountMapper injects no members, so the bare constructor already yields a complete
		// instance and no linking is needed.
		return new AccountMapper();
	}

}
