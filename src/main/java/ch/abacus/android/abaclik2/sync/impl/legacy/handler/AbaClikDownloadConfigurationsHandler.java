package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.SyncResult;
import android.os.Bundle;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.message.LogMessage;

/**
 * Runs before the other legacy handlers (see BaseAbaClikSyncHandler): it fetches the server's
 * configuration categories afresh, which the handlers after it read from the session's cache, and
 * updates the account's app configurations from the directory.
 */
public class AbaClikDownloadConfigurationsHandler extends BaseAbaClikSyncHandlerWithoutDependencies {

    @Override
    protected void doSync(
        final CommunicationState state,
        Bundle extras,
        SyncResult syncResult,
        ExecutionContext context
    ) throws Exception {

        final AbaCliKAccount account = state.abaclikAccount;

        // refresh the cached configuration categories of this session
        getConfiguration(state, true);

        // app configurations, listed in the directory entry of the account's AMID
        final AccountInfo accountInfo = new AccountInfo();
        accountInfo.amid = account.getVerificationCode();
        accountInfo.directoryEntry = communicationUtil.getClientEntry(this.context, accountInfo.amid);

        final AccountConfig configuration = abaCliKAccountManager.downloadAccountConfigurations(
            abaCliKAccountManager.getConfiguration(account), accountInfo, communicationUtil);

        if (configuration == null) {
            context.log(LogMessage.Level.WARN, "no app configuration received");
            return;
        }

        // The account is reloaded inside the transaction so only the configuration changes, and a
        // configuration picked while the download ran stays the current one.
        daoSession.runInTx(() -> {
            daoSession.refresh(account);
            configuration.currentConfig = abaCliKAccountManager.getConfiguration(account).currentConfig;
            if (abaCliKAccountManager.setConfiguration(account, configuration)) {
                abaCliKAccountManager.update(account);
            }
        });
    }
}
