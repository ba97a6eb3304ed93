package ch.abacus.android.auth.authenticator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import ch.abacus.android.auth.AndroidOAuth;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.AuthParams;
import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.ErrorResponse;
import ch.abacus.auth.oauth2.dto.OAuth2Configuration;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;
import ch.abacus.auth.pkce.PkceHelper;
import ch.abacus.auth.state.AuthState;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Set;

/**
 * Runs the OAuth 2.0 authorization code flow with PKCE on Android and refreshes tokens.
 * <p>
 * The flow: {@link #startAuthorizationCodeFlow} stores the pending state and opens the
 * authorization page. The server redirects to the app's callback URI, which
 * {@link ch.abacus.android.auth.authenticator.activity.AuthFlowActivity} receives. That activity
 * lets {@link #completeAuthorizationCodeFlow} exchange the code for tokens and starts the result
 * component with the outcome, which then passes its intent to {@link #handleResultIntent}.
 */
public class AndroidAuthenticator {

    private static final String TAG = AndroidAuthenticator.class.getName();

    private static final String PREFERENCES_NAME = "ch.abacus.android.auth.pending";

    private static final String EXTRA_AUTH_STATE = TAG + ":authState";
    private static final String EXTRA_CODE_RESPONSE = TAG + ":codeResponse";
    private static final String EXTRA_TOKEN_RESPONSE = TAG + ":tokenResponse";
    private static final String EXTRA_ERROR_TYPE = TAG + ":errorType";
    private static final String EXTRA_ERROR_RESPONSE = TAG + ":errorResponse";
    private static final String EXTRA_ERROR_MESSAGE = TAG + ":errorMessage";

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final Context context;
    private final Settings settings;
    private OpenID1Client openIDClient;

    /**
     * A flow that was started and waits for its redirect, as stored between the two steps.
     */
    static class PendingFlow {
        public AuthState authState;
        public String resultComponent;
        public int resultFlags;
        public Settings settings;
    }

    public AndroidAuthenticator(Context context, Settings settings) {
        this.context = context;
        this.settings = settings != null ? settings.clone() : new Settings();
        this.openIDClient = new SpringRestOpenID1Client(this.settings);
    }

    /**
     * Starts a sign-in: reads the server's OpenID configuration, stores the pending state and
     * opens the authorization page in a browser (or, without one, in the app's web view). Needs
     * network access, so call it off the main thread.
     *
     * @param authorizationServerUri server whose /.well-known/openid-configuration describes the endpoints
     * @param redirectUri            callback URI that AuthFlowActivity receives
     * @param resultComponent        activity started with the outcome
     * @param resultFlags            intent flags added to the outcome's intent
     * @param extras                 handed back unchanged with the outcome
     */
    public void startAuthorizationCodeFlow(URI authorizationServerUri, URI redirectUri, String clientId,
                                           Set<String> scope, Set<String> optionalScope,
                                           ComponentName resultComponent, int resultFlags, Bundle extras) throws OAuthException {
        checkNotDestroyed();
        if (!AndroidOAuth.isValidCallbackUri(context, redirectUri)) {
            throw new OAuthException(AuthErrorType.INVALID_PARAMETERS, "callback URI not registered: " + redirectUri, null);
        }

        final OAuth2Configuration configuration = openIDClient.getConfiguration(authorizationServerUri);

        final AuthState authState = AuthState.create(authorizationServerUri, redirectUri, clientId, scope, optionalScope);
        authState.userData = marshall(extras);

        final AuthParams authParams = new AuthParams();
        authParams.state = authState.state;
        authParams.clientId = clientId;
        authParams.redirectUri = redirectUri;
        authParams.scope = scope;
        authParams.optionalScope = optionalScope;
        authParams.codeChallengeMethod = authState.codeChallengeMethod;
        final String codeChallenge = PkceHelper.createCodeChallenge(authState.codeVerifier, authState.codeChallengeMethod);
        final URI authorizationUri = openIDClient.createAuthorizationUri(configuration, codeChallenge, authParams);

        final PendingFlow pendingFlow = new PendingFlow();
        pendingFlow.authState = authState;
        pendingFlow.resultComponent = resultComponent != null ? resultComponent.flattenToString() : null;
        pendingFlow.resultFlags = resultFlags;
        pendingFlow.settings = settings;
        savePendingFlow(pendingFlow);

        final Uri uri = Uri.parse(authorizationUri.toASCIIString());
        Intent intent = AndroidOAuth.createBrowserIntent(context, uri, false);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = AndroidOAuth.createWebViewIntent(context, uri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Handles the redirect of a started flow: matches its state, exchanges the code for tokens and
     * returns the intent for the result component, carrying the outcome. Returns null when the
     * redirect belongs to no started flow. Needs network access, so call it off the main thread.
     */
    public Intent completeAuthorizationCodeFlow(Uri callbackUri) {
        checkNotDestroyed();
        final String state = callbackUri.getQueryParameter("state");
        final PendingFlow pendingFlow = state != null ? removePendingFlow(state) : null;
        if (pendingFlow == null || pendingFlow.resultComponent == null) {
            Log.w(TAG, "no pending sign-in for the redirect");
            return null;
        }
        final AuthState authState = pendingFlow.authState;

        final Intent result = new Intent();
        result.setComponent(ComponentName.unflattenFromString(pendingFlow.resultComponent));
        result.addFlags(pendingFlow.resultFlags | Intent.FLAG_ACTIVITY_NEW_TASK);

        ErrorInfo errorInfo = null;
        try {
            if (authState.isExpired(System.currentTimeMillis())) {
                errorInfo = new ErrorInfo(AuthErrorType.EXPIRED_AUTH_STATE, null, null, null);
            } else if (callbackUri.getQueryParameter("error") != null) {
                final ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.error = callbackUri.getQueryParameter("error");
                errorResponse.errorDescription = callbackUri.getQueryParameter("error_description");
                errorResponse.errorUri = callbackUri.getQueryParameter("error_uri");
                errorResponse.state = state;
                errorInfo = ErrorInfo.forAuthorizationCodeGrantError(errorResponse, null);
            } else if (callbackUri.getQueryParameter("code") == null) {
                errorInfo = new ErrorInfo(AuthErrorType.INVALID_RESPONSE, null, null, "redirect without code");
            } else {
                final CodeResponse codeResponse = new CodeResponse();
                codeResponse.code = callbackUri.getQueryParameter("code");
                codeResponse.state = state;

                final OpenID1Client client = new SpringRestOpenID1Client(pendingFlow.settings);
                final OAuth2Configuration configuration = client.getConfiguration(authState.authorizationServerUri);

                final TokenAuthorizationRequest tokenRequest = new TokenAuthorizationRequest();
                tokenRequest.clientId = authState.clientId;
                tokenRequest.redirectUri = authState.redirectUri;
                tokenRequest.code = codeResponse.code;
                tokenRequest.codeVerifier = authState.codeVerifier;
                tokenRequest.scope = authState.scope;
                final TokenResponse tokenResponse = client.getToken(configuration, tokenRequest);

                result.putExtra(EXTRA_CODE_RESPONSE, OBJECT_MAPPER.writeValueAsString(codeResponse));
                result.putExtra(EXTRA_TOKEN_RESPONSE, OBJECT_MAPPER.writeValueAsString(tokenResponse));
            }
        } catch (OAuthException e) {
            errorInfo = e.getErrorInfo();
        } catch (IOException e) {
            errorInfo = new ErrorInfo(AuthErrorType.INTERNAL_ERROR, null, null, e.getLocalizedMessage());
        }

        if (errorInfo != null) {
            putErrorInfo(result, errorInfo);
        }

        // The verifier has served its purpose and does not travel with the outcome.
        authState.codeVerifier = null;
        try {
            result.putExtra(EXTRA_AUTH_STATE, OBJECT_MAPPER.writeValueAsString(authState));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Passes the outcome carried by the intent to the callbacks, synchronously, and removes it
     * from the intent so it is handled only once. Returns false for an intent without outcome.
     */
    public boolean handleResultIntent(Intent intent, AndroidAuthenticatorCallbacks callbacks) {
        if (intent == null || !intent.hasExtra(EXTRA_AUTH_STATE)) {
            return false;
        }
        AuthState authState = null;
        Bundle extras = new Bundle();
        try {
            authState = OBJECT_MAPPER.readValue(intent.getStringExtra(EXTRA_AUTH_STATE), AuthState.class);
            extras = unmarshall(authState.userData);

            if (intent.hasExtra(EXTRA_ERROR_TYPE)) {
                callbacks.onError(authState, getErrorInfo(intent), extras);
            } else {
                final CodeResponse codeResponse = OBJECT_MAPPER.readValue(intent.getStringExtra(EXTRA_CODE_RESPONSE), CodeResponse.class);
                callbacks.onCodeReceived(authState, codeResponse, extras);
                final TokenResponse tokenResponse = OBJECT_MAPPER.readValue(intent.getStringExtra(EXTRA_TOKEN_RESPONSE), TokenResponse.class);
                callbacks.onTokenReceived(authState, tokenResponse, extras);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "invalid sign-in result", e);
            callbacks.onError(authState, new ErrorInfo(AuthErrorType.INVALID_AUTH_STATE, null, null, e.getLocalizedMessage()), extras);
        } finally {
            intent.removeExtra(EXTRA_AUTH_STATE);
            intent.removeExtra(EXTRA_CODE_RESPONSE);
            intent.removeExtra(EXTRA_TOKEN_RESPONSE);
            intent.removeExtra(EXTRA_ERROR_TYPE);
            intent.removeExtra(EXTRA_ERROR_RESPONSE);
            intent.removeExtra(EXTRA_ERROR_MESSAGE);
        }
        return true;
    }

    /**
     * Exchanges a refresh token for new tokens at the server's token endpoint. Needs network
     * access, so call it off the main thread.
     */
    public TokenRefreshResponse refreshToken(URI authorizationServerUri, String clientId, Set<String> scope,
                                             Set<String> optionalScope, String refreshToken) throws OAuthException {
        checkNotDestroyed();
        if (refreshToken == null) {
            throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
        }
        final OAuth2Configuration configuration = openIDClient.getConfiguration(authorizationServerUri);

        final TokenRefreshRequest request = new TokenRefreshRequest();
        request.clientId = clientId;
        request.refreshToken = refreshToken;
        request.scope = scope;
        request.optionalScope = optionalScope;
        return openIDClient.refreshToken(configuration, request);
    }

    /**
     * Releases the client; the authenticator cannot be used afterwards. Pending flows stay stored
     * so their redirect can still be completed.
     */
    public void destroy() {
        openIDClient = null;
    }

    private void checkNotDestroyed() {
        if (openIDClient == null) {
            throw new IllegalStateException("authenticator destroyed");
        }
    }

    private static void putErrorInfo(Intent intent, ErrorInfo errorInfo) {
        intent.putExtra(EXTRA_ERROR_TYPE, errorInfo.getErrorType() != null ? errorInfo.getErrorType().name() : AuthErrorType.UNKNOWN_ERROR.name());
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorInfo.getDetailMessage());
        if (errorInfo.getOAuthErrorResponse() != null) {
            try {
                intent.putExtra(EXTRA_ERROR_RESPONSE, OBJECT_MAPPER.writeValueAsString(errorInfo.getOAuthErrorResponse()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static ErrorInfo getErrorInfo(Intent intent) throws IOException {
        final AuthErrorType type = AuthErrorType.valueOf(intent.getStringExtra(EXTRA_ERROR_TYPE));
        final String errorResponseJson = intent.getStringExtra(EXTRA_ERROR_RESPONSE);
        final ErrorResponse errorResponse = errorResponseJson != null ? OBJECT_MAPPER.readValue(errorResponseJson, ErrorResponse.class) : null;
        return new ErrorInfo(type, errorResponse, errorResponse != null ? OAuth2.Error.forKey(errorResponse.error) : null,
                intent.getStringExtra(EXTRA_ERROR_MESSAGE));
    }

    private SharedPreferences getPendingFlows() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the flow under its state value and drops expired ones, so abandoned sign-ins do not
     * pile up.
     */
    private void savePendingFlow(PendingFlow pendingFlow) throws OAuthException {
        final SharedPreferences preferences = getPendingFlows();
        final SharedPreferences.Editor editor = preferences.edit();
        final long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                final PendingFlow stored = OBJECT_MAPPER.readValue(String.valueOf(entry.getValue()), PendingFlow.class);
                if (stored.authState == null || stored.authState.isExpired(now)) {
                    editor.remove(entry.getKey());
                }
            } catch (IOException e) {
                editor.remove(entry.getKey());
            }
        }
        try {
            editor.putString(pendingFlow.authState.state, OBJECT_MAPPER.writeValueAsString(pendingFlow));
        } catch (IOException e) {
            throw new OAuthException(AuthErrorType.INTERNAL_ERROR, null, e);
        }
        editor.commit();
    }

    private PendingFlow removePendingFlow(String state) {
        final SharedPreferences preferences = getPendingFlows();
        final String json = preferences.getString(state, null);
        if (json == null) {
            return null;
        }
        // Removed before use: a redirect is accepted once only.
        preferences.edit().remove(state).commit();
        try {
            return OBJECT_MAPPER.readValue(json, PendingFlow.class);
        } catch (IOException e) {
            Log.e(TAG, "unreadable pending sign-in", e);
            return null;
        }
    }

    private static String marshall(Bundle extras) {
        if (extras == null) {
            return null;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(extras);
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            parcel.recycle();
        }
    }

    private Bundle unmarshall(String data) {
        if (data == null) {
            return new Bundle();
        }
        final byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            final Bundle bundle = parcel.readBundle(context.getClassLoader());
            return bundle != null ? bundle : new Bundle();
        } finally {
            parcel.recycle();
        }
    }
}
