/*
 * Builds an authenticated API client for the project-employee v1 endpoint from an app account. It
 * looks up the matching system account, reads the cached refresh and access tokens stored on it,
 * and passes them to ApiClientFactory together with a scope derived from the account's mandant. A
 * listener writes any access token the client later obtains back into the account manager.
 */
package ch.abacus.android.abaclik2.api.proj_employee.v1;

import android.accounts.Account;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.api.gen.proj.v1.client.retrofit2.handler.ApiClient;
import ch.abacus.api.gen.proj.v1.client.retrofit2.handler.auth.OAuth;
import ch.abacus.api.impl.proj.v1.AbaOAuth;
import ch.abacus.api.impl.proj.v1.client_retrofit2.ApiClientFactory;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;

import org.apache.oltu.oauth2.common.token.BasicOAuthToken;

public class ProjV1ClientFactory {

    public static final String API_PATH = "/api/proj-employee/v1/";

    private static final String CLIENT_ID = "abaclik";

    public static ApiClient getApiClient(
            final AbaCliKAccountManager accountManager,
            final AbaCliKAccount account,
            final String userAgent) throws OAuthException {
        final Account systemAccount = accountManager.findSystemAccount(account);
        final String refreshToken = accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
        final String accessToken = accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);
        // Each new token is stored under the same system account that the tokens were read from,
        // so the next client built here starts with the latest access token.
        final OAuth.AccessTokenListener accessTokenListener = new OAuth.AccessTokenListener() {
            @Override
            public void notify(final BasicOAuthToken accessToken) {
                accountManager.setCredentials(systemAccount, accessToken);
            }
        };
        final String url = account.getUrl();
        return ApiClientFactory.createApiClient(CLIENT_ID, getScope(account), SpringRestOpenID1Client.class, url, userAgent, refreshToken, accessToken, null, accessTokenListener);
    }

    private static String getScope(final AbaCliKAccount account) {
        // Example: mandant 7 is turned into the string "7", its mandant scope is built from that,
        // and " offline_access" is appended; that OpenID scope asks for refresh-capable access.
        return AbaOAuth.getMandantScope(Integer.toString(account.getMandant())) + " offline_access";
    }
}
