/*
 * Decides in memory whether two account entities denote the same account, choosing keys the same
 * way AccountLoader does. Accounts of different types never match. ABACUS accounts compare remote
 * user id and verification code. Other accounts compare global id, or name when no global id is
 * set. DataImportHelper.match performs the comparisons.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AccountMatcher {

    @Inject
    DataImportHelper dataImportHelper;

    public boolean match(AbaCliKAccount account, AbaCliKAccount dataImportAccount) {
        if (account.getType() != dataImportAccount.getType()) {
            return false;
        }
        // The key is chosen from the first argument. A stored account with a global id is
        // therefore compared by global id even when the import account has none.
        return account.getTypeEnum() == AbaCliKAccount.Type.ABACUS ? matchAbacus(account, dataImportAccount)
            : account.getGlobalId() == null ? matchLocal(account, dataImportAccount) : matchGlobal(account, dataImportAccount);
    }

    private boolean matchAbacus(AbaCliKAccount account, AbaCliKAccount dataImportAccount) {
        return dataImportHelper.match(account.getRemoteUserId(), dataImportAccount.getRemoteUserId(), account.getVerificationCode(), dataImportAccount.getVerificationCode());
    }

    private boolean matchGlobal(AbaCliKAccount account, AbaCliKAccount dataImportAccount) {
        return dataImportHelper.match(account.getGlobalId(), dataImportAccount.getGlobalId());
    }

    private boolean matchLocal(AbaCliKAccount account, AbaCliKAccount dataImportAccount) {
        return dataImportHelper.match(account.getName(), dataImportAccount.getName());
    }


}
