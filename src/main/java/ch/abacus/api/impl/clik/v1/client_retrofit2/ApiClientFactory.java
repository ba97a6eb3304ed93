package ch.abacus.api.impl.clik.v1.client_retrofit2;

import ch.abacus.api.common.retrofit2.OkHttpConfig;
import ch.abacus.api.gen.clik.v1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v1.client.retrofit2.handler.ApiClient;
import ch.abacus.api.gen.clik.v1.client.retrofit2.handler.auth.OAuth;
import ch.abacus.api.impl.clik.v1.AbaOAuth;
import ch.abacus.api.util.uri.URIUtils;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.OAuth2Configuration;
import ch.abacus.auth.openid.connect1.OpenID1Client;

import java.net.URI;
import java.util.List;

import okhttp3.Interceptor;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.message.types.GrantType;

/**
 * Builds Retrofit clients that fetch new access tokens with a refresh-token grant. The token
 * endpoint comes from the OpenID configuration of the endpoint URL.
 */
public class ApiClientFactory {
	public final static String AUTHORIZATION_OAUTH2 = "oauth2";

	/**
	 * Creates a fully configured ApiClient instance.
	 *
	 * @param clientId the client id
	 * @param scope the scope
	 * @param openIdClass the class of OpenID1Client
	 * @param endpointUrl the clik api url
	 * @param subPath the url subpath
	 * @param refreshToken the refresh token
	 * @param accessToken an initial access token to use for now
	 * @param settings the client settings
	 * @param accessTokenListener a function which is called when a new access
	 *        token needs to be fetched
	 *
	 * @return ApiClient a configured api client instnace
	 * @throws OAuthException on authentication error
	 */
	public static ApiClient createApiClient(final String clientId,
			final String scope,
			final Class<? extends OpenID1Client> openIdClass,
			final String endpointUrl,
			final String subPath,
			final String refreshToken,
			final String accessToken,
			Settings settings,
			final OAuth.AccessTokenListener accessTokenListener)
			throws OAuthException {

		// This is checked first, so no OpenID client is created when the refresh token is missing.
		if (refreshToken == null) {
			// refresh token is needed
			throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
		}

		// Default settings are used when none are given. The same object configures both the
		// OpenID client and the HTTP client.
		if (settings == null) {
			settings = new Settings();
		}

		OAuth oauth;
		String oauthTokenUrl;

		final OpenID1Client oauthClient = newOpenID1Client(openIdClass, settings);

		// The token endpoint is looked up from the bare endpoint URL, not from the URL with
		// subPath appended.
		final OAuth2Configuration oauthCfg = oauthClient.getConfiguration(URI.create(endpointUrl).normalize());
		oauthTokenUrl = oauthCfg.tokenEndpoint.toASCIIString();

		final OAuthClientRequest.TokenRequestBuilder oauthClientBuilder = new OAuthClientRequest.TokenRequestBuilder(
				oauthTokenUrl)
						.setClientId(clientId)
						.setGrantType(GrantType.REFRESH_TOKEN)
						.setRefreshToken(refreshToken)
						.setScope(scope);

		oauth = new OAuth(oauthClientBuilder);

		if (accessTokenListener != null) {
			oauth.registerAccessTokenListener(accessTokenListener);
		}

		// Create the api clik client
		final ApiClient apiClient = new ApiClient()
				.addAuthorization(AUTHORIZATION_OAUTH2, oauth)
				.setAccessToken(accessToken);

		// The appended "/" keeps the base URL ending in a slash, which Retrofit's baseUrl
		// requires. Service paths then resolve below subPath.
		final URI adaptedEndpointUrl = URIUtils.appendPath(endpointUrl, subPath + "/");

		apiClient.getAdapterBuilder().baseUrl(adaptedEndpointUrl.toASCIIString());

		// This variant never adds interceptors.
		OkHttpConfig.setHttpClientConfiguration(apiClient.getOkBuilder(), settings, null);

		return apiClient;
	}

	public static ClikApi getClikApi(final Class<? extends OpenID1Client> openIdClass,
			final String endpointUrl,
			final String subPath,
			final String mandantId,
			final String refreshToken,
			final String accessToken,
			Settings settings,
			final OAuth.AccessTokenListener accessTokenListener,
			final List<Interceptor> interceptors)
			throws OAuthException {

		if (refreshToken == null) {
			// refresh token is needed
			throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
		}

		if (settings == null) {
			settings = new Settings();
		}

		OAuth oauth;
		String oauthTokenUrl;
		final String clientId;

		// The scope is the mandant scope plus offline access, separated by a space. For example,
		// mandant "7" gives "abacus.client.7 offline_access". A non-numeric mandant id throws
		// NumberFormatException here.
		final String scope = AbaOAuth.getMandantScope(mandantId) + " " + AbaOAuth.SCOPE_OFFLINE_ACCESS;

		final OpenID1Client oauthClient = newOpenID1Client(openIdClass, settings);
		clientId = AbaOAuth.CLIENT_ID_ABACLIK;

		final OAuth2Configuration oauthCfg = oauthClient.getConfiguration(URI.create(endpointUrl).normalize());
		final URI adaptedEndpointUrl = URIUtils.appendPath(endpointUrl, subPath + "/");
		oauthTokenUrl = oauthCfg.tokenEndpoint.toASCIIString();

		final OAuthClientRequest.TokenRequestBuilder oauthClientBuilder = new OAuthClientRequest.TokenRequestBuilder(
				oauthTokenUrl)
						.setClientId(clientId)
						.setGrantType(GrantType.REFRESH_TOKEN)
						.setRefreshToken(refreshToken)
						.setScope(scope);

		oauth = new OAuth(oauthClientBuilder);

		if (accessTokenListener != null) {
			oauth.registerAccessTokenListener(accessTokenListener);
		}

		// Create the api clik client
		final ApiClient apiClient = new ApiClient()
				.addAuthorization(AUTHORIZATION_OAUTH2, oauth)
				.setAccessToken(accessToken);

		apiClient.getAdapterBuilder().baseUrl(adaptedEndpointUrl.toASCIIString());

		OkHttpConfig.setHttpClientConfiguration(apiClient.getOkBuilder(), settings, interceptors);

		// Returns the service proxy, not the ApiClient, so callers cannot reconfigure the client
		// afterwards.
		return apiClient.createService(ClikApi.class);
	}

	public static ClikApi getClikApi(final Class<? extends OpenID1Client> openIdClass,
			final String endpointUrl,
			final String subPath,
			final String mandantId,
			final String refreshToken,
			final String accessToken,
			final Settings settings,
			final OAuth.AccessTokenListener accessTokenListener) throws OAuthException {
		return getClikApi(openIdClass, endpointUrl, subPath, mandantId, refreshToken, accessToken, settings, accessTokenListener,
				null);
	}

	private static OpenID1Client newOpenID1Client(final Class<? extends OpenID1Client> openIdClass, final Settings settings) {
		try {
			// Only a public constructor taking Settings is found. Any reflective failure,
			// including an exception thrown by that constructor, becomes an
			// IllegalArgumentException.
			return openIdClass.getConstructor(Settings.class).newInstance(settings);
		} catch (final Exception e) {
			// Client classes are expected to provide a constructor taking a Settings object
			throw new IllegalArgumentException(e);
		}
	}
}
