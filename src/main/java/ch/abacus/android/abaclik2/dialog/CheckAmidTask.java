/*
 * Background task that checks an AMID: execute asks the injected CommunicationUtil for that client
 * entry, ignores the returned value, and yields true when the call completes.
 */
package ch.abacus.android.abaclik2.dialog;

import android.content.Context;

import ch.abacus.android.abaclik2.net.AuthenticationException;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.lib.util.concurrent.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import javax.inject.Inject;

public class CheckAmidTask extends BaseTask<Boolean> {

    @Inject
    CommunicationUtil communicationUtil;

    private String amid;

    public CheckAmidTask(Context context, String amid) {
        super(context);
        this.amid = amid;
    }

    @Override
    public Boolean execute(TaskCallbacks callbacks) throws Exception {
        try {
            communicationUtil.getClientEntry(getContext(), amid);
            return true;
        } catch (AuthenticationException e) {
            return false;
        }
    }
}
