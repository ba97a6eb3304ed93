/*
 * Turns stored accounts into restriction accounts, keeping only business, not deleted, ABACUS
 * accounts and delegating each conversion to the injected single-account mapper.
 */
package ch.abacus.android.abaclik2.restriction.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccount;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RestrictedAccountsMapper {
	
	/**
	 * Package-private so the inject adapter can set it; it stays null if the object is built
	 * without injection.
	 */
	@Inject
	RestrictedAccountMapper restrictedAccountMapper;
	
	public List<RestrictedAccount> makeRestrictions(List<AbaCliKAccount> dbAccounts) {
		
		// filter and map to restricted accounts
		return FluentIterable.from(dbAccounts)
				.filter(new Predicate<AbaCliKAccount>() {
					@Override
					public boolean apply(AbaCliKAccount account) {
						return account.getBusiness()
								&& !account.getDeleted()
								&& account.getTypeEnum() == AbaCliKAccount.Type.ABACUS;
					}
				})
				.transform(new Function<AbaCliKAccount, RestrictedAccount>() {
					@Override
					public RestrictedAccount apply(AbaCliKAccount dbAccount) {
						return restrictedAccountMapper.makeRestriction(dbAccount);
					}
				})
				.toList();
	}
	
}
