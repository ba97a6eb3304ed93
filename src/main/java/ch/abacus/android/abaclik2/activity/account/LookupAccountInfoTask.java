package ch.abacus.android.abaclik2.activity.account;

import android.content.Context;

import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Session;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.android.lib.util.concurrent.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

import java.net.URI;

import javax.inject.Inject;

/**
 * Looks up what the server of an AMID offers for the account being edited: the directory entry,
 * the authentication methods, a login with the given credentials (OAuth tokens, else user name and
 * password), the supported APIs, the user's OpenID user info and the account's app configurations.
 * The login session is closed again at the end.
 * <p/>
 * A failing directory look-up or login fails the task; failures of the later look-ups are carried
 * in {@link Result#throwable} of a finished task.
 */
public class LookupAccountInfoTask extends BaseTask<LookupAccountInfoTask.Result> {

    /**
     * Told whenever the task moves on to its next step; may be called off the main thread.
     */
    public interface StatusCallback {
        void onStatusChanged(String oldStatus);
    }

    public static class Result {
        public AccountInfo accountInfo;
        /** The tokens to store with the account: refreshed ones if the login refreshed them. */
        public TokenResponse tokens;
        public AuthenticationStatus authenticationStatus;
        public AccountConfig accountConfigurations;
        /** The failure of a look-up after the login, or null. */
        public Throwable throwable;
    }

    private static final String STATUS_DIRECTORY = "directory";
    private static final String STATUS_LOGIN = "login";
    private static final String STATUS_APIS = "apis";
    private static final String STATUS_USER_INFO = "userInfo";
    private static final String STATUS_CONFIGURATION = "configuration";

    @Inject
    CommunicationUtil communicationUtil;

    @Inject
    AbaCliKAccountManager accountManager;

    private final FormData data;
    private final TokenResponse tokens;
    private final StatusCallback statusCallback;
    private final AccountConfig currentConfig;

    private String status;

    public LookupAccountInfoTask(Context context, FormData data, TokenResponse tokens, StatusCallback statusCallback,
            AccountConfig currentConfig) {
        super(context);
        this.data = data;
        this.tokens = tokens;
        this.statusCallback = statusCallback;
        this.currentConfig = currentConfig;
    }

    private void setStatus(String status) {
        final String oldStatus = this.status;
        this.status = status;
        if (statusCallback != null) {
            statusCallback.onStatusChanged(oldStatus);
        }
    }

    @Override
    public Result execute(TaskCallbacks callbacks) throws Exception {
        final Result result = new Result();

        setStatus(STATUS_DIRECTORY);
        final DirectoryClientResponse directoryEntry = communicationUtil.getClientEntry(getContext(), data.amid);
        final URI serverUri = URI.create(directoryEntry.url);

        // The server offers OAuth (HMAC login) if it publishes an OpenID configuration, else only
        // the login with user name and password.
        final OpenID1Client openIDClient = communicationUtil.createOpenID1Client();
        OpenIDConfiguration openIDConfiguration = null;
        try {
            openIDConfiguration = openIDClient.getConfiguration(serverUri);
        } catch (OAuthException e) {
            if (e.getErrorInfo().getErrorType() != AuthErrorType.NOT_SUPPORTED) {
                throw e;
            }
        }

        setStatus(STATUS_LOGIN);
        final Session session;
        if (openIDConfiguration != null) {
            TokenRefreshResponse refreshed = null;
            try {
                refreshed = communicationUtil.refreshForHMAC(getContext(), data.systemAccount, serverUri,
                        AbaOAuth.getScopesWithMandant(directoryEntry.client),
                        tokens != null ? tokens.refreshToken : null);
            } catch (OAuthException e) {
                // Without (valid) tokens the session reports missing credentials.
                if (!e.getErrorInfo().isFatal() && e.getErrorInfo().getErrorType() != AuthErrorType.MISSING_CREDENTIALS) {
                    throw e;
                }
            }
            String hmac = "";
            String accessToken = "";
            boolean sendAccessToken = false;
            if (refreshed != null) {
                hmac = refreshed.getAdditionalPropertyAsString("pad_access_token");
                accessToken = refreshed.accessToken;
                final String bearerAuth = refreshed.getAdditionalPropertyAsString("pad_bearer_auth");
                sendAccessToken = refreshed.tokenType != null && bearerAuth != null && bearerAuth.equalsIgnoreCase("true");
            }
            session = communicationUtil.createSessionWithHMAC(data.amid, hmac, accessToken, sendAccessToken, directoryEntry);
            session.accountInfo.authMethods.add(AbaCliKAccount.AuthType.HMAC);
            result.tokens = refreshed != null ? refreshed : tokens;
        } else {
            session = communicationUtil.createSession(data.amid, data.username, data.password, directoryEntry);
            session.accountInfo.authMethods.add(AbaCliKAccount.AuthType.USER_PASSWORD);
            result.tokens = tokens;
        }

        try {
            result.accountInfo = session.accountInfo;
            result.authenticationStatus = session.authenticationStatus != null
                    ? session.authenticationStatus
                    : AuthenticationStatus.Unknown;

            if (result.authenticationStatus == AuthenticationStatus.Success) {
                try {
                    setStatus(STATUS_APIS);
                    session.accountInfo.supportedAPIs = AbacusAccountSync.getApiEntries(session.accountInfo.url);

                    setStatus(STATUS_CONFIGURATION);
                    result.accountConfigurations = accountManager.downloadAccountConfigurations(currentConfig,
                            session.accountInfo, communicationUtil);

                    // Read last: the user info marks the look-up as complete for the caller.
                    if (openIDConfiguration != null && result.tokens != null && result.tokens.accessToken != null) {
                        setStatus(STATUS_USER_INFO);
                        session.accountInfo.userInfo = openIDClient.getUserInfo(openIDConfiguration, result.tokens.accessToken);
                    }
                } catch (Exception e) {
                    result.throwable = e;
                }
            }
        } finally {
            communicationUtil.closeSession(session);
        }
        return result;
    }
}
