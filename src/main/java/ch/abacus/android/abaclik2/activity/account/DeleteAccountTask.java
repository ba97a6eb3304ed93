package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

/**
 * Wipes everything stored locally for one account, like {@link RestoreAccountTask}, then removes
 * the account itself together with its system account.
 */
public class DeleteAccountTask extends RestoreAccountTask {

    private final AbaCliKAccount account;

    public DeleteAccountTask(Context context, AbaCliKAccount account) {
        super(context, account);
        this.account = account;
    }

    @Override
    public Void execute(TaskCallbacks taskCallbacks) throws Exception {
        super.execute(taskCallbacks);

        this.accountManager.remove(this.account);
        return null;
    }
}
