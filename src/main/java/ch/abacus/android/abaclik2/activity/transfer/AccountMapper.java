/*
 * Converts import account DTOs into new, unsaved AbaCliKAccount entities, and formats account
 * descriptions for log messages. link copies the identifying fields shared by every
 * AccountLinkDto. map adds the profile fields of a full AccountDto, while mapLink stops after the
 * identifying fields. Each call creates a fresh entity; nothing is read from storage.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AccountMapper {

    @Inject
    public AccountMapper() {
    }

    public String describe(AbaCliKAccount dataImportAccount) {
        // An account named "Main" with type 1 yields "account 'Main' (1)". The DTO overload below
        // produces the same text, so log lines look alike for both forms.
        return String.format("account '%s' (%d)", dataImportAccount.getName(), dataImportAccount.getType());
    }

    public String describe(DataImport.AccountDto account) {
        return String.format("account '%s' (%d)", account.name, account.type);
    }

    /**
     * Copies exactly the fields that AccountLoader and AccountMatcher use as keys: type, global
     * id, name, remote user id and verification code.
     */
    private void link(DataImport.AccountLinkDto account, AbaCliKAccount target) {
        target.setGlobalId(account.globalId);
        target.setName(account.name);
        target.setRemoteUserId(account.remoteUserId);
        target.setType(account.type);
        target.setVerificationCode(account.verificationCode);
    }

    public AbaCliKAccount map(DataImport.AccountDto account) {
        AbaCliKAccount dataImportAccount = new AbaCliKAccount();
        link(account, dataImportAccount);
        dataImportAccount.setBusiness(account.business);
        dataImportAccount.setDescription(account.description);
        dataImportAccount.setEMail(account.eMail);
        dataImportAccount.setMandant(account.mandant);
        dataImportAccount.setUrl(account.url);
        dataImportAccount.setUsername(account.username);
        return dataImportAccount;
    }

    public AbaCliKAccount mapLink(DataImport.AccountLinkDto accountLink) {
        AbaCliKAccount dataImportAccount = new AbaCliKAccount();
        link(accountLink, dataImportAccount);
        return dataImportAccount;
    }
}
