package ch.abacus.android.abainbox.activities.mydata;

import android.content.Context;
import android.os.Bundle;

import ch.abacus.android.abaclik2.net.AuthenticationException;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.BaseSyncTask;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

/**
 * Checks that the account named by the {@value ch.abacus.android.abainbox.util.Constants#EXTRA_ACCOUNT_NAME}
 * extra (its system account name) can still sign in to its server before its personal data is
 * shown: a server session is opened with the account's credentials or tokens and closed again.
 * The result is {@link AuthenticationStatus#Success}, or the status the server refused the sign-in
 * with (e.g. expired tokens, which a new sign-in of the account renews). Other failures, such as no
 * network, are thrown.
 */
public class MyDataAuthenticationTask extends BaseSyncTask<AuthenticationStatus> {

    public MyDataAuthenticationTask(Context context, Bundle extras) {
        super(context, extras);
    }

    @Override
    public AuthenticationStatus execute(TaskCallbacks callbacks) throws Exception {
        super.execute(callbacks);

        final CommunicationState communicationState;
        try {
            communicationState = initCommunication();
        } catch (AuthenticationException e) {
            return e.getAuthenticationStatus() != null ? e.getAuthenticationStatus() : AuthenticationStatus.Unknown;
        }
        m_CommunicationUtil.callServerClose(communicationState);
        return AuthenticationStatus.Success;
    }
}
