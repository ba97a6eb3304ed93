package ch.abacus.android.abainbox.activities.mydata;

import android.content.Context;
import android.os.Bundle;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.ProcessOperationLoadEvent;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.services.peng.data.SystemProcess;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.BaseSyncTask;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads the personal data of the account named by the
 * {@value ch.abacus.android.abainbox.util.Constants#EXTRA_ACCOUNT_NAME} extra (its system account
 * name): the output of its overview system process ({@link SystemProcess#Overview}) is loaded from
 * the server by {@link ProcessEngineSyncTask}, which keeps it as cached data and falls back to that
 * cache when the server sends none. The result is also posted on the event bus, so the self-service
 * pages showing the data update. The result is null if the account has no overview process.
 */
public class MyDataDownloadTask extends BaseSyncTask<ProcessOperationLoadEvent> {

    @Inject
    ProcessDefinitionStore m_ProcessDefinitionStore;

    @Inject
    EventBus m_EventBus;

    public MyDataDownloadTask(Context context, Bundle extras) {
        super(context, extras);
    }

    @Override
    public ProcessOperationLoadEvent execute(TaskCallbacks callbacks) throws Exception {
        super.execute(callbacks);

        final String accountName = getExtras().getString(Constants.EXTRA_ACCOUNT_NAME);
        final AbaCliKAccount account = m_AbaClikAccountManager.loadBySystemAccountName(accountName);
        if (account == null) {
            throw new IllegalArgumentException("no account " + accountName);
        }
        final ProcessDefinition definition = m_ProcessDefinitionStore.loadSystemProcess(account, SystemProcess.Overview);
        if (definition == null) {
            return null;
        }

        final Bundle args = new Bundle();
        args.putString("Action", ProcessEngineSyncTask.ACTION_START_PROCESS);
        args.putString(Constants.EXTRA_ACCOUNT_NAME, accountName);
        args.putString(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, definition.getIdOnServer());
        args.putString(ProcessEngineSyncTask.EXTRA_OPERATION, "LOAD");
        final BaseAccountEvent event = new ProcessEngineSyncTask(getContext(), args).execute(callbacks);

        final ProcessOperationLoadEvent result = (ProcessOperationLoadEvent) event;
        m_EventBus.post(result);
        return result;
    }
}
