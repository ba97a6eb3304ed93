package ch.abacus.android.abaclik2.api.clik.v1.sync.base;

import android.accounts.Account;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.util.AbaApiUtils;
import ch.abacus.api.gen.clik.v1.client.retrofit2.handler.ApiClient;
import ch.abacus.api.gen.clik.v1.client.retrofit2.handler.auth.OAuth;
import ch.abacus.api.impl.clik.v1.AbaOAuth;
import ch.abacus.api.impl.clik.v1.client_retrofit2.ApiClientFactory;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;

import java.util.Map;

import okhttp3.Request;

import org.apache.oltu.oauth2.common.token.BasicOAuthToken;

/**
 * Builds API clients for an account's server: the base URL is the account's URL plus the given
 * path, the tokens are the ones stored with the account's system account. Tokens refreshed by the
 * client are written back to the system account.
 */
public class AbaClikClientFactory {

    public static ApiClient getApiClient(
            final AbaCliKAccountManager accountManager,
            final AbaCliKAccount account,
            final String apiPath) throws OAuthException {
        final Account systemAccount = accountManager.findSystemAccount(account);
        final String refreshToken = accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
        final String accessToken = accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);
        final OAuth.AccessTokenListener accessTokenListener = new OAuth.AccessTokenListener() {
            @Override
            public void notify(final BasicOAuthToken accessToken) {
                accountManager.setCredentials(systemAccount, accessToken);
            }
        };
        final String scope = AbaOAuth.getMandantScope(Integer.toString(account.getMandant()))
                + " " + AbaOAuth.SCOPE_OFFLINE_ACCESS;
        final ApiClient apiClient = ApiClientFactory.createApiClient(AbaOAuth.CLIENT_ID_ABACLIK, scope,
                SpringRestOpenID1Client.class, account.getUrl(), apiPath, refreshToken, accessToken, null,
                accessTokenListener);
        // every request to the backend APIs carries the app's info headers
        apiClient.getOkBuilder().addInterceptor(chain -> {
            final Request.Builder request = chain.request().newBuilder();
            for (final Map.Entry<String, String> header : AbaApiUtils.getAbacusHeaders().entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            return chain.proceed(request.build());
        });
        return apiClient;
    }
}
