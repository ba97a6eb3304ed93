/*
 * Builds and maintains the AccountSelection for an import. make pairs each imported account with a
 * stored match. connect reuses or creates the stored account and opens its details screen to
 * connect it. refresh deselects ABACUS accounts that are not connected. isSelected reports the
 * flag of the import entry that matches a stored account.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.app.Activity;
import android.content.Intent;

import ch.abacus.android.abaclik2.activity.account.AccountDetailsActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AccountSelectionHelper {

    @Inject
    AccountLoader accountLoader;
    @Inject
    AbaCliKAccountManager accountManager;
    @Inject
    AccountMapper accountMapper;
    @Inject
    AccountMatcher accountMatcher;

    public void connect(Activity activity, AccountSelection.Account account) {
        AbaCliKAccount dataImportAccount = accountMapper.map(account.importFrom);
        // An ambiguous match makes findAccount throw a Warning, which propagates out of connect.
        AbaCliKAccount targetAccount = accountLoader.findAccount(dataImportAccount);
        if (targetAccount == null) {
            // With no stored match, the unsaved mapped entity is passed to the manager with HMAC
            // authentication. On FAILED, connect returns without setting importTo or opening a
            // screen. Any other result continues with the same object, whose id is read below.
            final BasicAccountManager.Result result = accountManager.updateOrCreateAccount(activity, dataImportAccount, AbaCliKAccount.AuthType.HMAC, false, null, null);
            if (result == BasicAccountManager.Result.FAILED) {
                return;
            }
        } else {
            dataImportAccount = targetAccount;
        }
        account.importTo = dataImportAccount;
        Intent intent = AccountDetailsActivity.getAutoConnectIntent(activity, dataImportAccount.getId());
        activity.startActivity(intent);
    }

    public boolean isConnectable(AccountSelection.Account account) {
        // Only ABACUS-type accounts can be connected; the DTO's int type is compared with the
        // enum's id.
        return account.importFrom.type == AbaCliKAccount.Type.ABACUS.id;
    }

    public boolean isDisconnected(AccountSelection.Account account) {
        // An entry without a stored counterpart always counts as disconnected.
        return account.importTo == null || accountManager.isDisconnected(account.importTo.getId());
    }

    /**
     * Each entry's DTO is mapped again and compared. The first matching entry decides the result,
     * and false is returned when none matches.
     */
    public boolean isSelected(AbaCliKAccount account, AccountSelection accountSelection) {
        for (AccountSelection.Account selection : accountSelection) {
            if (accountMatcher.match(account, accountMapper.map(selection.importFrom))) {
                return selection.selected;
            }
        }
        return false;
    }

    public AccountSelection make(DataImport dataImport) {
        AccountSelection accountSelection = new AccountSelection();
        for (DataImport.AccountDto importAccount : dataImport.accounts) {
            AccountSelection.Account account = new AccountSelection.Account();
            account.importFrom = importAccount;
            // A new entry's selected flag starts false. An ambiguous stored match throws a Warning
            // and aborts the whole build.
            account.importTo = accountLoader.findAccount(accountMapper.map(importAccount));
            accountSelection.add(account);
        }
        return accountSelection;
    }

    public void refresh(AccountSelection accountSelection) {
        for (AccountSelection.Account account : accountSelection) {
            // Only clears flags: a connectable account without a working connection cannot stay
            // selected. No flag is set to true here.
            if (isConnectable(account) && isDisconnected(account)) {
                account.selected = false;
            }
        }
    }

}
