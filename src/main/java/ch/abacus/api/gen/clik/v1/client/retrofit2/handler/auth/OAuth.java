/*
 * Attaches an OAuth 2.0 bearer token to each outgoing OkHttp request, and renews the token through
 * the Oltu OAuthClient when it is missing or rejected. intercept hands off to retryingIntercept.
 * That method fetches a token on first use through updateAccessToken, adds the Authorization
 * header built by OAuthBearerClientRequest, and on a 401 or 403 renews and retries once with
 * retrying switched off. The token is shared between threads, and its accessors and
 * updateAccessToken synchronize on this instance, so threads that fail with the same stale token
 * trigger only one renewal after it succeeds. Token requests go through the nested HttpClient
 * adapter, which turns an Oltu request into an OkHttp call and the reply back into an Oltu
 * response.
 */
package ch.abacus.api.gen.clik.v1.client.retrofit2.handler.auth;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Request.Builder;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.oltu.oauth2.client.HttpClient;
import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.request.OAuthBearerClientRequest;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest.TokenRequestBuilder;
import org.apache.oltu.oauth2.client.response.OAuthClientResponse;
import org.apache.oltu.oauth2.client.response.OAuthClientResponseFactory;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.token.BasicOAuthToken;

import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

/**
 * OkHttp interceptor that sends the OAuth 2.0 bearer token with every request. Without a token,
 * or when the server answers 401 or 403, a new token is requested with the token request given to
 * the constructor (for example a refresh_token grant) and the request is sent once more.
 */
public class OAuth implements Interceptor {

    public interface AccessTokenListener {
        public void notify(BasicOAuthToken token);
    }

    /**
     * Null means no token has been obtained yet; the next intercept then requests one.
     */
    private volatile String accessToken;
    /**
     * Token requests go through the OkHttp client given to the constructor, not through the chain
     * being intercepted.
     */
    private OAuthClient oauthClient;

    /**
     * Holds the grant used for every renewal. updateAccessToken changes its refresh token, so it
     * is shared mutable state.
     */
    private TokenRequestBuilder tokenRequestBuilder;

    private AccessTokenListener accessTokenListener;

    public OAuth(OkHttpClient client, TokenRequestBuilder requestBuilder) {
        this.oauthClient = new OAuthClient(new OAuthOkHttpClient(client));
        this.tokenRequestBuilder = requestBuilder;
    }

    /**
     * Token requests then use a new OkHttpClient with default settings, separate from the client
     * that sends API calls.
     */
    public OAuth(TokenRequestBuilder requestBuilder) {
        this(new OkHttpClient(), requestBuilder);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return retryingIntercept(chain, true);
    }

    /**
     * The flag is true on the first pass and false on the retry, so each request is renewed at
     * most once and sent at most twice.
     */
    private Response retryingIntercept(Chain chain, boolean updateTokenAndRetryOnAuthorizationFailure) throws IOException {
        Request request = chain.request();

        // A request that already carries an authorization (e.g. Basic auth) is sent as it is.
        if (request.header("Authorization") != null) {
            return chain.proceed(request);
        }

        // If first time, get the token
        if (getAccessToken() == null) {
            // With null, a token is requested unless another thread set one meanwhile. A reply
            // without a token leaves it null, and the request goes out unauthenticated in the else
            // branch; a failed request is thrown as an IOException.
            updateAccessToken(null);
        }

        if (getAccessToken() != null) {
            Builder rb = request.newBuilder();

            // The token is read once, so the retry check compares against exactly the value this
            // request carried, even if another thread replaces it meanwhile.
            String requestAccessToken = getAccessToken();
            OAuthClientRequest oAuthRequest;
            try {
                oAuthRequest = new OAuthBearerClientRequest(request.url().toString())
                        .setAccessToken(requestAccessToken)
                        .buildHeaderMessage();
            } catch (OAuthSystemException e) {
                throw new IOException(e);
            }

            for (Map.Entry<String, String> header : oAuthRequest.getHeaders().entrySet()) {
                rb.addHeader(header.getKey(), header.getValue());
            }
            // The location URI is the same URL that was passed in, so the request keeps its
            // target.
            rb.url(oAuthRequest.getLocationUri());

            Response response = chain.proceed(rb.build());

            // 401/403 most likely means the access token has expired, unless it happens twice in a row.
            if (response != null && (response.code() == HTTP_UNAUTHORIZED || response.code() == HTTP_FORBIDDEN) && updateTokenAndRetryOnAuthorizationFailure) {
                try {
                    // True means a different token is now in place, fetched here or by another
                    // thread. False returns the original 401 or 403 response to the caller.
                    if (updateAccessToken(requestAccessToken)) {
                        // chain.request() on the retry still returns the original request without
                        // the header, so it is rebuilt with the new token.
                        response.body().close();
                        return retryingIntercept(chain, false);
                    }
                } catch (Exception e) {
                    // The rejected response is closed before the exception is rethrown, so it is
                    // not left open.
                    response.body().close();
                    throw e;
                }
            }
            return response;
        } else {
            // With no token the request is sent unchanged, and any 401 reaches the caller
            // directly.
            return chain.proceed(chain.request());
        }
    }

    /**
     * Requests a new token unless another thread did so since requestAccessToken was used.
     * Returns true when a token other than requestAccessToken is now available.
     */
    public synchronized boolean updateAccessToken(String requestAccessToken) throws IOException {
        // Example: two threads both get a 401 with token A. The first renews to B. The second then
        // sees B, which differs from A, skips the request and returns true to retry with B.
        if (getAccessToken() == null || getAccessToken().equals(requestAccessToken)) {
            try {
                OAuthJSONAccessTokenResponse accessTokenResponse = oauthClient.accessToken(this.tokenRequestBuilder.buildBodyMessage());
                if (accessTokenResponse != null && accessTokenResponse.getAccessToken() != null) {
                    setAccessToken(accessTokenResponse.getAccessToken());
                    // A rotated refresh token replaces the used one for the next refresh.
                    if (accessTokenResponse.getRefreshToken() != null) {
                        tokenRequestBuilder.setRefreshToken(accessTokenResponse.getRefreshToken());
                    }
                    if (accessTokenListener != null) {
                        // The listener runs while this instance's lock is held, so threads that
                        // need the token wait until it returns.
                        accessTokenListener.notify((BasicOAuthToken) accessTokenResponse.getOAuthToken());
                    }
                    // A server that hands back the same token gives false, so the request is not
                    // retried with an unchanged token.
                    return !getAccessToken().equals(requestAccessToken);
                } else {
                    return false;
                }
            } catch (OAuthSystemException e) {
                throw new IOException(e);
            } catch (OAuthProblemException e) {
                throw new IOException(e);
            }
        }
        // Reached when another thread has already replaced the caller's token, so the caller can
        // retry with the current one.
        return true;
    }

    public void registerAccessTokenListener(AccessTokenListener accessTokenListener) {
        this.accessTokenListener = accessTokenListener;
    }

    /**
     * Uses the same lock as updateAccessToken, so a reader waits while a renewal is in progress.
     */
    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Lets the OAuth client send its token requests through OkHttp.
     */
    private static class OAuthOkHttpClient implements HttpClient {

        private final OkHttpClient client;

        OAuthOkHttpClient(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public <T extends OAuthClientResponse> T execute(OAuthClientRequest request, Map<String, String> headers,
                                                         String requestMethod, Class<T> responseClass)
                throws OAuthSystemException, OAuthProblemException {

            // JSON is the default unless the Oltu headers name a Content-Type. That header becomes
            // the body's media type and is not added as a plain header.
            MediaType mediaType = MediaType.parse("application/json");
            Request.Builder requestBuilder = new Request.Builder().url(request.getLocationUri());

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("Content-Type")) {
                        mediaType = MediaType.parse(entry.getValue());
                    } else {
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }

            // Without a body, null is passed to method as it is.
            RequestBody body = request.getBody() != null ? RequestBody.create(mediaType, request.getBody()) : null;
            requestBuilder.method(requestMethod, body);

            // The body is read fully into content inside try-with-resources, so the response is
            // closed once it has been used.
            try (Response response = client.newCall(requestBuilder.build()).execute()) {
                ResponseBody responseBody = response.body();
                String content = responseBody != null ? responseBody.string() : "";
                MediaType contentType = responseBody != null ? responseBody.contentType() : null;
                // A missing content type is passed to Oltu as JSON.
                return OAuthClientResponseFactory.createCustomResponse(
                        content,
                        contentType != null ? contentType.toString() : "application/json",
                        response.code(),
                        response.headers().toMultimap(),
                        responseClass);
            } catch (IOException e) {
                // I/O failures become OAuthSystemException, which updateAccessToken turns back
                // into an IOException for the interceptor.
                throw new OAuthSystemException(e);
            }
        }

        /**
         * The OkHttp client belongs to the caller, so its connections and threads are left to it.
         */
        @Override
        public void shutdown() {
            client.connectionPool().evictAll();
        }
    }
}
