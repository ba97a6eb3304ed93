package ch.abacus.android.abaclik2.activity.onboarding;

import android.app.Activity;
import android.net.Uri;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.net.AuthenticationException;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Session;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.concurrent.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Connects the account an invitation e-mail was sent for: the onboarding link names the client
 * (AMID) and carries a one-time onboarding code, which the client's sign-in server exchanges for the
 * account's tokens. With these the user is logged in once to learn the account's data, and the
 * account is created (or, for the same user, updated) and made the current account.
 * <p/>
 * The outcome is posted as sticky {@link Result}, which the home screen shows.
 */
public class OnboardingTask extends BaseTask<OnboardingTask.Result> {

    /** Query parameter of the onboarding link naming the client. */
    public static final String PARAM_AMID = "amid";

    /** Query parameter of the onboarding link holding the onboarding code. */
    public static final String PARAM_CODE = "code";

    public static class Result {
        public String notificationTitle;
        public String notificationText;
    }

    @Inject
    CommunicationUtil communicationUtil;

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    EventBus eventBus;

    private final Activity activity;

    private final Uri link;

    public OnboardingTask(Activity activity, Uri link) {
        super(activity);
        this.activity = activity;
        this.link = link;
    }

    @Override
    public Result execute(TaskCallbacks callbacks) throws Exception {
        final String amid = link.getQueryParameter(PARAM_AMID);
        final String code = link.getQueryParameter(PARAM_CODE);
        if (StringUtils.isNullOrBlank(amid) || StringUtils.isNullOrBlank(code)) {
            throw new IllegalArgumentException("invalid onboarding link: " + link);
        }

        final DirectoryClientResponse directoryEntry = communicationUtil.getClientEntry(getContext(), amid);

        // Exchange the onboarding code for the account's tokens.
        final OpenID1Client openIDClient = communicationUtil.createOpenID1Client();
        final OpenIDConfiguration openIDConfiguration = openIDClient.getConfiguration(URI.create(directoryEntry.url));
        final TokenAuthorizationRequest tokenRequest = new TokenAuthorizationRequest();
        tokenRequest.clientId = AbaOAuth.CLIENT_ID_ABACLIK;
        tokenRequest.redirectUri = URI.create(AbaOAuth.REDIRECT_URI_ONBOARDING);
        tokenRequest.grantType = AbaOAuth.GRANT_TYPE_ONBOARDING_CODE;
        tokenRequest.code = code;
        tokenRequest.scope = AbaOAuth.getScopesWithMandant(directoryEntry.client);
        final TokenResponse tokens = openIDClient.getToken(openIDConfiguration, tokenRequest);

        // Log in once to learn the account's data.
        final String bearerAuth = tokens.getAdditionalPropertyAsString("pad_bearer_auth");
        final Session session = communicationUtil.createSessionWithHMAC(amid,
                tokens.getAdditionalPropertyAsString("pad_access_token"),
                tokens.accessToken,
                tokens.tokenType != null && bearerAuth != null && bearerAuth.equalsIgnoreCase("true"),
                directoryEntry);
        final AbaCliKAccount account;
        try {
            if (session.authenticationStatus != AuthenticationStatus.Success) {
                throw new AuthenticationException(session.authenticationStatus != null
                        ? session.authenticationStatus
                        : AuthenticationStatus.Unknown);
            }
            session.accountInfo.supportedAPIs = AbacusAccountSync.getApiEntries(session.accountInfo.url);
            final ObjectNode userInfo = openIDClient.getUserInfo(openIDConfiguration, tokens.accessToken);

            account = new AbaCliKAccount();
            account.setBusiness(true);
            // The same user of the same client keeps his account.
            final List<AbaCliKAccount> existing = session.accountInfo.userId != null
                    ? accountManager.loadByAmIdAndRemoteUserId(amid, session.accountInfo.userId)
                    : null;
            if (existing != null && !existing.isEmpty()) {
                final AbaCliKAccount old = existing.get(0);
                account.setId(old.getId());
                account.setGlobalId(old.getGlobalId());
                account.setAndroidAccountId(old.getAndroidAccountId());
                account.setBusiness(old.getBusiness());
                account.setReadonly(old.getReadonly());
                account.setProperties(old.getProperties());
            }
            account.setTypeEnum(AbaCliKAccount.Type.ABACUS);
            communicationUtil.setAccountMetaData(account, session.accountInfo);
            account.setVerificationCode(amid);
            account.setName(existing != null && !existing.isEmpty()
                    ? existing.get(0).getName()
                    : directoryEntry.description != null ? directoryEntry.description : amid);
            accountManager.setUserInfo(account, userInfo);
        } finally {
            communicationUtil.closeSession(session);
        }

        accountManager.updateOrCreateAccount(activity, account, AbaCliKAccount.AuthType.HMAC, false, null, tokens);
        accountManager.setCurrentAccount(account);

        final Result result = new Result();
        result.notificationTitle = account.getName();
        result.notificationText = getContext().getString(R.string.status_connected);
        eventBus.postSticky(result);
        return result;
    }
}
