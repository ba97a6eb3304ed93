/*
 * Converts between stored accounts and restriction accounts field by field, keeping amid in the
 * entity's verification code and forcing both sides to the business ABACUS type. A round trip
 * through makeEntity and then makeRestriction keeps name, remote id, user name and amid.
 */
package ch.abacus.android.abaclik2.restriction.mapper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccount;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccountType;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RestrictedAccountMapper {

    @Inject
    public RestrictedAccountMapper() {
    }

    /**
     * The restriction's type field is not read; the entity type is always ABACUS whatever the
     * input says.
     */
    public AbaCliKAccount makeEntity(final RestrictedAccount restriction) {
        final AbaCliKAccount dbAccount = new AbaCliKAccount();
        // restricted accounts are always business ABACUS accounts
        dbAccount.setBusiness(true);
        dbAccount.setName(restriction.name);
        dbAccount.setRemoteUserId(restriction.remoteId);
        dbAccount.setTypeEnum(AbaCliKAccount.Type.ABACUS);
        dbAccount.setUsername(restriction.userName);
        dbAccount.setVerificationCode(restriction.amid);

        // the password is not copied to the entity

        return dbAccount;
    }

    /**
     * The entity's own type and business flag are not checked here; RestrictedAccountsMapper
     * filters the accounts before calling this.
     */
    public RestrictedAccount makeRestriction(final AbaCliKAccount dbAccount) {

        final RestrictedAccount restriction = new RestrictedAccount();

        restriction.amid = dbAccount.getVerificationCode();
        restriction.name = dbAccount.getName();
        restriction.remoteId = dbAccount.getRemoteUserId();
        restriction.userName = dbAccount.getUsername();
        // the entity holds no password, a fixed value is used instead
        restriction.userPassword = "eli";
        restriction.type = RestrictedAccountType.ABACUS;

        return restriction;
    }
}
