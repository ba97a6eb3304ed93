package ch.abacus.api.impl.proj.v1.client_retrofit2;

import ch.abacus.api.gen.proj.v1.client.retrofit2.api.ProjEmployeeApi;
import ch.abacus.api.gen.proj.v1.client.retrofit2.handler.ApiClient;
import ch.abacus.api.gen.proj.v1.client.retrofit2.handler.auth.OAuth;
import ch.abacus.api.impl.proj.v1.AbaOAuth;
import ch.abacus.api.util.uri.URIUtils;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.OAuth2Configuration;
import ch.abacus.auth.openid.connect1.OpenID1Client;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;

/**
 * Builds Retrofit clients that authorize with an OAuth2 refresh-token grant. The token endpoint
 * comes from the host's OpenID configuration.
 */
public class ApiClientFactory {

    /**
     * Name under which the OAuth authorization is registered on each ApiClient.
     */
    public static final String AUTHORIZATION_OAUTH2 = "oauth2";

    /**
     * Creates an ApiClient object authorized by means of the given refresh token.
     * @param clientId client ID as needed by the respective Impl class
     * @param scopes scopes for the access token as needed by the respective Impl class
     * @param openIdClientClass class implementing OpenID1Client used to retrieve the OAuth2 configuration of the host
     * @param hostUri Web app location navigatable provided by the Abacus client, e.g. "https://127.0.0.1:4848/app/8.0"
     * @param canonicalApiPath Impl specific path substring, applied immediately to hostUri
     * @param refreshToken refresh token. Needed.
     * @param accessToken access token. Optional.
     * @param settings client settings. Can be null to use defaults.
     * @param accessTokenListener listener that gets notified when the access token is refreshed
     */
    public static ApiClient createApiClient(String clientId, String scopes, Class<? extends OpenID1Client> openIdClientClass, String hostUri, String canonicalApiPath, String refreshToken, String accessToken, Settings settings, OAuth.AccessTokenListener accessTokenListener) throws OAuthException {
        // Checked before the OpenID configuration is retrieved, so missing credentials fail
        // without contacting the host.
        if (refreshToken == null) {
            throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
        }

        if (settings == null) {
            settings = new Settings();
        }

        // openIdClientClass must have a public constructor taking Settings; see newOpenID1Client.
        OpenID1Client openIdClient = newOpenID1Client(openIdClientClass, settings);
        OAuth2Configuration authConfig = openIdClient.getConfiguration(URI.create(hostUri).normalize());
        String tokenUri = authConfig.tokenEndpoint.toASCIIString();

        OAuthClientRequest.TokenRequestBuilder tokenReqBuilder = new OAuthClientRequest.TokenRequestBuilder(tokenUri);
        tokenReqBuilder.setClientId(clientId);
        tokenReqBuilder.setGrantType(GrantType.REFRESH_TOKEN);
        tokenReqBuilder.setRefreshToken(refreshToken);
        tokenReqBuilder.setScope(scopes);
        OAuth oauth = new OAuth(tokenReqBuilder);
        if (accessTokenListener != null) {
            oauth.registerAccessTokenListener(accessTokenListener);
        }

        // The access token may be null; it is passed on as given.
        ApiClient apiClient = new ApiClient().addAuthorization(AUTHORIZATION_OAUTH2, oauth).setAccessToken(accessToken);

        // The trailing "/" is needed because Retrofit rejects a base URL that does not end in "/".
        URI basePath = URIUtils.appendPath(hostUri, canonicalApiPath + "/");
        apiClient.getAdapterBuilder().baseUrl(basePath.toASCIIString());

        // No extra interceptors here; only the built-in SSL and User-Agent interceptor is added.
        setupHttpClientConfiguration(settings, apiClient.getOkBuilder(), null);
        return apiClient;
    }

    /**
     * Creates an ApiClient object and uses it to yield a corresponding *Api object.
     * @param openIdClientClass see {@link #createApiClient(String, String, Class, String, String, String, String, Settings, OAuth.AccessTokenListener)}
     * @param hostUri see {@link #createApiClient(String, String, Class, String, String, String, String, Settings, OAuth.AccessTokenListener)}
     * @param canonicalApiPath see {@link #createApiClient(String, String, Class, String, String, String, String, Settings, OAuth.AccessTokenListener)}
     * @param mandantId mandant ID string, e.g. "4848"
     * @param refreshToken see {@link #createApiClient(String, String, Class, String, String, String, String, Settings, OAuth.AccessTokenListener)}
     * @param accessToken see {@link #createApiClient(String, String, Class, String, String, String, String, Settings, OAuth.AccessTokenListener)}
     * @param settings see {@link #createApiClient(String, String, Class, String, String, String, String, Settings, OAuth.AccessTokenListener)}
     * @param accessTokenListener see {@link #createApiClient(String, String, Class, String, String, String, String, Settings, OAuth.AccessTokenListener)}
     * @param interceptors List of additional interceptors to be used. Use null for none.
     */
    public static ProjEmployeeApi getProjEmployeeApi(Class<? extends OpenID1Client> openIdClientClass, String hostUri, String canonicalApiPath, String mandantId, String refreshToken, String accessToken, Settings settings, OAuth.AccessTokenListener accessTokenListener, List<Interceptor> interceptors) throws OAuthException {
        if (refreshToken == null) {
            throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
        }
        if (settings == null) {
            settings = new Settings();
        }

        // Scopes are space separated, e.g. mandant "4848" gives "abacus.client.4848
        // offline_access". A non-numeric mandantId throws NumberFormatException.
        String scopes = AbaOAuth.getMandantScope(mandantId) + " " + AbaOAuth.SCOPE_OFFLINE_ACCESS;

        OpenID1Client openIdClient = newOpenID1Client(openIdClientClass, settings);
        OAuth2Configuration authConfig = openIdClient.getConfiguration(URI.create(hostUri).normalize());
        URI basePath = URIUtils.appendPath(hostUri, canonicalApiPath + "/");

        String tokenUri = authConfig.tokenEndpoint.toASCIIString();
        OAuthClientRequest.TokenRequestBuilder tokenReqBuilder = new OAuthClientRequest.TokenRequestBuilder(tokenUri);
        // Same flow as createApiClient, but with a fixed client ID and mandant scope, and with the
        // caller's interceptors.
        tokenReqBuilder.setClientId(AbaOAuth.CLIENT_ID_ABACLIK);
        tokenReqBuilder.setGrantType(GrantType.REFRESH_TOKEN);
        tokenReqBuilder.setRefreshToken(refreshToken);
        tokenReqBuilder.setScope(scopes);
        OAuth oauth = new OAuth(tokenReqBuilder);
        if (accessTokenListener != null) {
            oauth.registerAccessTokenListener(accessTokenListener);
        }
        ApiClient apiClient = new ApiClient().addAuthorization(AUTHORIZATION_OAUTH2, oauth).setAccessToken(accessToken);
        apiClient.getAdapterBuilder().baseUrl(basePath.toASCIIString());
        setupHttpClientConfiguration(settings, apiClient.getOkBuilder(), interceptors);

        return apiClient.createService(ProjEmployeeApi.class);
    }

    /** @see #getProjEmployeeApi(Class, String, String, String, String, String, Settings, OAuth.AccessTokenListener, List)  */
    public static ProjEmployeeApi getProjEmployeeApi(Class<? extends OpenID1Client> openIdClientClass, String hostUri, String canonicalApiPath, String mandantId, String refreshToken, String accessToken, Settings settings, OAuth.AccessTokenListener accessTokenListener) throws OAuthException {
        // Null interceptors: only the built-in SSL and User-Agent interceptor is installed.
        return getProjEmployeeApi(openIdClientClass, hostUri, canonicalApiPath, mandantId, refreshToken, accessToken, settings, accessTokenListener, null);
    }

    /**
     * Any reflective failure is wrapped in an unchecked IllegalArgumentException. This covers a
     * missing (Settings) constructor and a constructor that throws.
     */
    private static OpenID1Client newOpenID1Client(Class<? extends OpenID1Client> openIdClientClass, Settings settings) {
        try {
            return openIdClientClass.getConstructor(Settings.class).newInstance(settings);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Timeouts are in milliseconds. A null timeout leaves the OkHttp default in place.
     */
    private static void setupHttpClientConfiguration(Settings settings, OkHttpClient.Builder clientBuilder, List<Interceptor> interceptors) {
        Integer readTimeout = settings.readTimeout;
        if (readTimeout != null) {
            clientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        Integer writeTimeout = settings.writeTimeout;
        if (writeTimeout != null) {
            clientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        }
        Integer connectTimeout = settings.connectTimeout;
        if (connectTimeout != null) {
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }

        // Redirect responses are returned to the caller as they are, instead of being followed.
        clientBuilder.followRedirects(false);
        clientBuilder.followSslRedirects(false);

        // The interceptor reads enforceSsl and userAgent from this clone on every request, not
        // from the settings argument.
        final Settings finalClientSettings = settings.clone();
        clientBuilder.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // enforce SSL
                if (finalClientSettings.enforceSsl && !request.isHttps()) {
                    // Thrown before chain.proceed, so a non-HTTPS request is never sent.
                    throw new RuntimeException("SSL is required, current scheme is: " + request.url().scheme());
                }

                // "If a header is set multiple times the last value is kept." -- https://square.github.io/okhttp/3.x/okhttp/okhttp3/Request.Builder.html#header-java.lang.String-java.lang.String-
                // So just use call .header() unconditionally.
                if (finalClientSettings.userAgent != null) {
                    Request.Builder builder = request.newBuilder();
                    builder.header("User-Agent", finalClientSettings.userAgent);
                    request = builder.build();
                }

                return chain.proceed(request);
            }
        });

        // add _after_ the SSL / user agent interceptor
        if (interceptors != null) {
            // Application interceptors run in the order they are added. These therefore run only
            // after the SSL check passes, and they see the User-Agent already set.
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }
    }
}
