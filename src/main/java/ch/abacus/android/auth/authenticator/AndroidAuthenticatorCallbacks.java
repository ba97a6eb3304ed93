package ch.abacus.android.auth.authenticator;

import android.os.Bundle;

import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.state.AuthState;

/**
 * Receives the outcome of a sign-in flow from {@link AndroidAuthenticator#handleResultIntent}. The
 * extras are the ones passed when the flow was started.
 */
public interface AndroidAuthenticatorCallbacks {

    /**
     * The authorization server sent a code. It has already been exchanged when
     * {@link #onTokenReceived} follows.
     */
    void onCodeReceived(AuthState authState, CodeResponse codeResponse, Bundle extras);

    void onTokenReceived(AuthState authState, TokenResponse tokenResponse, Bundle extras);

    /**
     * The flow failed; authState is null when the redirect could not be matched to a started flow.
     */
    void onError(AuthState authState, ErrorInfo error, Bundle extras);

    void onTokenRefreshed(AuthState authState, TokenRefreshResponse tokenResponse, Bundle extras);
}
