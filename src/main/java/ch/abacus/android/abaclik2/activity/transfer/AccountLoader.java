/*
 * Matches an account built from import data to a stored account that is not marked deleted, using
 * greenDAO queries on the AbaCliKAccount table. findAccount chooses the lookup key from the import
 * account: ABACUS accounts by remote user id plus verification code, other accounts by global id
 * when one is set, otherwise by name. Each lookup returns null on no match and throws an unchecked
 * Warning when more than one row matches. requireAccount also turns the no-match case into a
 * Warning. Both warnings carry a log text from AccountMapper.describe and a string resource with
 * the account name.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class AccountLoader {

    @Inject
    AccountMapper accountMapper;
    @Inject
    DaoSession daoSession;

    /**
     * The branch is chosen from the import account alone. For example, a non-ABACUS account with a
     * null global id is looked up by name, even if a stored account with a global id exists. A
     * non-ABACUS account with any global id set never falls back to the name lookup.
     */
    public AbaCliKAccount findAccount(AbaCliKAccount dataImportAccount) {
        return dataImportAccount.getTypeEnum() == AbaCliKAccount.Type.ABACUS ? findAccountAbacus(dataImportAccount)
            : dataImportAccount.getGlobalId() == null ? findAccountLocal(dataImportAccount) : findAccountGlobal(dataImportAccount);
    }

    private AbaCliKAccount findAccountAbacus(AbaCliKAccount dataImportAccount) {
        final QueryBuilder<AbaCliKAccount> qb = daoSession.getAbaCliKAccountDao().queryBuilder();
        // Soft-deleted rows are excluded, so a deleted copy of an account neither matches nor
        // makes the lookup ambiguous.
        qb.where(AbaCliKAccountDao.Properties.Deleted.eq(false));
        // The where calls are combined with AND, so a candidate must match both the remote user id
        // and the verification code.
        qb.where(AbaCliKAccountDao.Properties.RemoteUserId.eq(dataImportAccount.getRemoteUserId()));
        qb.where(AbaCliKAccountDao.Properties.VerificationCode.eq(dataImportAccount.getVerificationCode()));
        final List<AbaCliKAccount> candidates = qb.build().list();
        // More than one candidate is treated as an error instead of picking one. Two rows give the
        // log text "Found 2 candidates for account 'X' (n)".
        if (candidates.size() > 1) {
            throw warnAmbiguous(dataImportAccount, String.format("Found %d candidates for %s", candidates.size(), accountMapper.describe(dataImportAccount)));
        }
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    private AbaCliKAccount findAccountGlobal(AbaCliKAccount dataImportAccount) {
        final QueryBuilder<AbaCliKAccount> qb = daoSession.getAbaCliKAccountDao().queryBuilder();
        qb.where(AbaCliKAccountDao.Properties.Deleted.eq(false));
        // Only the global id is compared; the name and type of the stored row are not checked.
        qb.where(AbaCliKAccountDao.Properties.GlobalId.eq(dataImportAccount.getGlobalId()));
        final List<AbaCliKAccount> candidates = qb.build().list();
        if (candidates.size() > 1) {
            throw warnAmbiguous(dataImportAccount, String.format("Found %d candidates for %s", candidates.size(), accountMapper.describe(dataImportAccount)));
        }
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    private AbaCliKAccount findAccountLocal(AbaCliKAccount dataImportAccount) {
        final QueryBuilder<AbaCliKAccount> qb = daoSession.getAbaCliKAccountDao().queryBuilder();
        qb.where(AbaCliKAccountDao.Properties.Deleted.eq(false));
        // The type is not filtered, so same-named accounts of different types all count as
        // candidates and can trigger the ambiguity warning.
        qb.where(AbaCliKAccountDao.Properties.Name.eq(dataImportAccount.getName()));
        final List<AbaCliKAccount> candidates = qb.build().list();
        if (candidates.size() > 1) {
            throw warnAmbiguous(dataImportAccount, String.format("Found %d candidates for %s", candidates.size(), accountMapper.describe(dataImportAccount)));
        }
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /**
     * Same lookup as findAccount, but a missing account becomes a Warning. An ambiguous match
     * still throws the Warning from the lookup.
     */
    public AbaCliKAccount requireAccount(AbaCliKAccount account) {
        final AbaCliKAccount storedAccount = findAccount(account);
        if (storedAccount == null) {
            throw warnMissing(account, "Missing " + accountMapper.describe(account));
        }
        return storedAccount;
    }

    private Warning warnAmbiguous(AbaCliKAccount dataImportAccount, String logMessage) {
        return new Warning(logMessage, R.string.warning_message_ambiguous_account, dataImportAccount.getName());
    }

    private Warning warnMissing(AbaCliKAccount account, String logMessage) {
        return new Warning(logMessage, R.string.warning_message_missing_account, account.getName());
    }
}
