/*
 * Builds Retrofit ApiClient instances that authenticate through an OAuth2 refresh-token grant.
 * Both builders reject a null refresh token, fall back to default Settings, create the given
 * OpenID1Client class reflectively and ask it for the OAuth2 configuration of a URL to learn the
 * token endpoint. They then wrap a refresh-token request in an OAuth authorization, seed the
 * client with the current access token, set the base URL to the URL plus a relative path and a
 * trailing slash, and apply the HTTP settings. createApiClient lets the caller choose client id
 * and scope and returns the client, while getClikApi fixes the client id, derives the scope from
 * the mandant id and returns a ClikApi service.
 */
package ch.abacus.api.impl.clik.v2_1.client_retrofit2;

import ch.abacus.api.common.retrofit2.OkHttpConfig;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.handler.ApiClient;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.handler.auth.OAuth;
import ch.abacus.api.impl.clik.v2_1.AbaOAuth;
import ch.abacus.api.util.uri.URIUtils;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.OAuth2Configuration;
import ch.abacus.auth.openid.connect1.OpenID1Client;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.List;

import okhttp3.Interceptor;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;

public class ApiClientFactory {

    /**
     * Name under which the OAuth authorization is registered on the ApiClient; both builders use
     * the same key.
     */
    public static final String AUTHORIZATION_OAUTH2 = "oauth2";

    /**
     * Erzeugt einen ClikApi ApiClient mit der angegebenen Konfiguration für den retrofit2 Generator.
     */
    public static ApiClient createApiClient(
            final String clientId,
            final String scope,
            final Class<? extends OpenID1Client> openID1ClientClass,
            final String tokenEndpointUrl,
            final String basePath,
            final String refreshToken,
            final String accessToken,
            Settings settings,
            final OAuth.AccessTokenListener accessTokenListener)
            throws OAuthException {

        // The authorization below can only get tokens through the refresh-token grant, so without
        // a refresh token it fails before any network lookup happens.
        if (refreshToken == null) {
            throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
        }
        if (settings == null) {
            settings = new Settings();
        }

        final OpenID1Client openIDClient = newOpenID1Client(openID1ClientClass, settings);
        // The token endpoint is taken from the configuration returned for the normalized URL, not
        // from the URL itself.
        final OAuth2Configuration configuration = openIDClient.getConfiguration(URI.create(tokenEndpointUrl).normalize());

        final String tokenScope = scope;
        final OAuthClientRequest.TokenRequestBuilder tokenRequestBuilder = new OAuthClientRequest.TokenRequestBuilder(configuration.tokenEndpoint.toASCIIString());
        tokenRequestBuilder.setClientId(clientId);
        tokenRequestBuilder.setGrantType(GrantType.REFRESH_TOKEN);
        tokenRequestBuilder.setRefreshToken(refreshToken);
        tokenRequestBuilder.setScope(tokenScope);

        // The token request builder is handed to the OAuth authorization; a null listener is
        // simply not registered.
        final OAuth oauth2 = new OAuth(tokenRequestBuilder);
        if (accessTokenListener != null) {
            oauth2.registerAccessTokenListener(accessTokenListener);
        }

        final ApiClient clikApiClient = new ApiClient()
                .addAuthorization(AUTHORIZATION_OAUTH2, oauth2)
                .setAccessToken(accessToken);

        // Retrofit requires a base URL ending in '/', so the slash is appended; e.g. base path
        // "api" on the token endpoint URL becomes "<url>/api/".
        final URI uri = URIUtils.appendPath(tokenEndpointUrl, basePath + '/');

        clikApiClient.getAdapterBuilder().baseUrl(uri.toASCIIString());

        // No extra interceptors are passed here, unlike the full getClikApi overload.
        OkHttpConfig.setHttpClientConfiguration(clikApiClient.getOkBuilder(), settings, null);

        return clikApiClient;
    }

    /**
     * Convenience overload that delegates with a null interceptor list.
     */
    public static ClikApi getClikApi(final Class<? extends OpenID1Client> openID1ClientClass, final String libscsUrl, final String relPath, final String mandantId, final String refreshToken, final String accessToken, Settings settings, final OAuth.AccessTokenListener accessTokenListener) throws OAuthException {
        return getClikApi(openID1ClientClass, libscsUrl, relPath, mandantId, refreshToken, accessToken, settings, accessTokenListener, null);
    }

    public static ClikApi getClikApi(final Class<? extends OpenID1Client> openID1ClientClass, final String libscsUrl, final String relPath, final String mandantId, final String refreshToken, final String accessToken, Settings settings, final OAuth.AccessTokenListener accessTokenListener, final List<Interceptor> interceptors) throws OAuthException {

        if (refreshToken == null) {
            throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
        }
        if (settings == null) {
            settings = new Settings();
        }

        // Requests the mandant scope plus offline access, e.g. mandant "42" gives
        // "abacus.client.42 offline_access"; a non-numeric mandantId throws NumberFormatException
        // before any client is built.
        final String scope = AbaOAuth.getMandantScope(mandantId) + ' ' + AbaOAuth.SCOPE_OFFLINE_ACCESS;

        final OpenID1Client openIDClient = newOpenID1Client(openID1ClientClass, settings);
        final OAuth2Configuration configuration = openIDClient.getConfiguration(URI.create(libscsUrl).normalize());

        // The same trailing slash rule as in createApiClient applies; the base URL and the
        // configuration lookup both start from libscsUrl.
        final URI endpointUri = URIUtils.appendPath(libscsUrl, relPath + '/');

        final OAuthClientRequest.TokenRequestBuilder tokenRequestBuilder = new OAuthClientRequest.TokenRequestBuilder(configuration.tokenEndpoint.toASCIIString());
        tokenRequestBuilder.setClientId(AbaOAuth.CLIENT_ID_ABACLIK);
        tokenRequestBuilder.setGrantType(GrantType.REFRESH_TOKEN);
        tokenRequestBuilder.setRefreshToken(refreshToken);
        tokenRequestBuilder.setScope(scope);

        final OAuth oauth2 = new OAuth(tokenRequestBuilder);
        if (accessTokenListener != null) {
            oauth2.registerAccessTokenListener(accessTokenListener);
        }

        final ApiClient clikApiClient = new ApiClient()
                .addAuthorization(AUTHORIZATION_OAUTH2, oauth2)
                .setAccessToken(accessToken);

        clikApiClient.getAdapterBuilder().baseUrl(endpointUri.toASCIIString());

        OkHttpConfig.setHttpClientConfiguration(clikApiClient.getOkBuilder(), settings, interceptors);

        // Only the generated ClikApi proxy is returned; the configured ApiClient stays inside it.
        return clikApiClient.createService(ClikApi.class);
    }

    /**
     * Needs a public constructor taking Settings, since getConstructor finds only public ones; any
     * failure, including an exception thrown inside that constructor, is rethrown as
     * IllegalArgumentException.
     */
    private static OpenID1Client newOpenID1Client(final Class<? extends OpenID1Client> openID1ClientClass, Settings settings) {
        try {
            final Constructor<? extends OpenID1Client> openID1ClientConstructor = openID1ClientClass.getConstructor(Settings.class);
            return openID1ClientConstructor.newInstance(settings);
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
