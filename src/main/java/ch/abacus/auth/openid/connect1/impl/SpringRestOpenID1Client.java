/*
 * Implements the OAuth 2 and OpenID Connect client on one shared RestClient that reads every
 * response body as a String and parses it with Jackson. getConfiguration fetches the discovery
 * document and caches it per authorization server URI. Its endpoints feed createAuthorizationUri
 * and createRegistrationUri, which only build browser URLs, and getToken, refreshToken and
 * getUserInfo, which call the server. The rest client does not treat status 400 as an error, so
 * each caller checks for it and turns the body into an OAuth error. Other failures go through
 * wrapException with the HTTP status when one is known.
 */
package ch.abacus.auth.openid.connect1.impl;

import ch.abacus.android.rest.rest.RestClient;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.AuthParams;
import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.ErrorResponse;
import ch.abacus.auth.oauth2.dto.OAuth2Configuration;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;
import ch.abacus.auth.pkce.PkceHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestClientException;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class SpringRestOpenID1Client implements OpenID1Client {
    private final static String URL_ENCODING_CHARSET = "UTF-8";

    /**
     * Keyed by the URI the caller passed, not by the derived discovery URI. The concurrent map
     * lets calls run in parallel, and nothing in this class removes entries.
     */
    private final Map<URI, OpenIDConfiguration> openIDConfigurations;
    /**
     * One mapper parses every response body and is not reconfigured after construction.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    private RestClient restClient = new RestClient();

    public SpringRestOpenID1Client(Settings settings) {
        openIDConfigurations = new ConcurrentHashMap<>();

        // The form converter writes the MultiValueMap request bodies as URL-encoded form data. The
        // string converter reads responses as String, which the methods then parse with
        // objectMapper.
        List<HttpMessageConverter<?>> restTemplateMessageConverters = ImmutableList.of(
                new FormHttpMessageConverter(),
                new StringHttpMessageConverter()
        );
        // 400 responses carry OAuth error bodies and are handled by the callers
        ResponseErrorHandler errorHandler = new DefaultResponseErrorHandler() {
            @Override
            protected boolean hasError(HttpStatus statusCode) {
                // A 400 comes back as a normal response so its OAuth error body can be read. Every
                // other status the default handler flags still throws HttpStatusCodeException.
                return statusCode != HttpStatus.BAD_REQUEST && super.hasError(statusCode);
            }
        };

        restClient.setMessageConverters(restTemplateMessageConverters);
        restClient.setErrorHandler(errorHandler);
        try {
            // Any failure while applying the settings surfaces from the constructor as an
            // unchecked IllegalArgumentException.
            restClient.applySettings(settings);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public SpringRestOpenID1Client() {
       // Passes null settings on to applySettings.
       this(null);
    }

    @Override
    public OpenIDConfiguration getConfiguration(URI authorizationServerUri) throws OAuthException {
        // A cache hit returns without any network request. Two calls that miss at the same time
        // both fetch, and the later put wins.
        OpenIDConfiguration configuration = openIDConfigurations.get(authorizationServerUri);
        if (configuration != null) {
            return configuration;
        }

        URI uri;
        try {
            // A malformed URI is reported as INVALID_PARAMETERS with the URISyntaxException as
            // cause, outside the try below.
            uri = buildUri(authorizationServerUri, OPENID_CONFIG_PATH);
        } catch (URISyntaxException e) {
            throw new OAuthException(AuthErrorType.INVALID_PARAMETERS, null, e);
        }

        MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<>();
        try {
            // Plain GET with an empty parameter map as body and no headers.
            ResponseEntity<String> response = restClient.exchange(
                    uri,
                    HttpMethod.GET,
                    new HttpEntity<>(requestParams, (HttpHeaders) null),
                    String.class
            );

            // Reached for 400 and for any other status the error handler lets through. The
            // exception thrown here is caught by the catch below and wrapped again through
            // wrapException with a null status code.
            if (response.getStatusCode() != HttpStatus.OK) {
                throw new OAuthException(AuthErrorType.UNKNOWN_ERROR, "Request failed: " + response.getStatusCode(), null);
            }

            configuration = objectMapper.readValue(response.getBody(), OpenIDConfiguration.class);

            // Fails the call rather than caching or returning a missing configuration.
            if (configuration == null) {
                throw new OAuthException(AuthErrorType.UNKNOWN_ERROR, "response was null", null);
            }

            // Stored only after a successful parse, so a failed fetch is tried again on the next
            // call.
            openIDConfigurations.put(authorizationServerUri, configuration);

            // TODO: ensure integrity of endpoints

            return configuration;
        } catch (Exception e) {
            // A 404 on the well-known path means the server offers no OpenID discovery, so it is
            // reported as NOT_SUPPORTED instead of a generic HTTP error.
            if (e instanceof HttpStatusCodeException) {
                // special case: more descriptive error message if well-known openid configuration URI doesn't exist
                HttpStatusCodeException httpStatusCodeException = (HttpStatusCodeException) e;
                if (HttpStatus.NOT_FOUND.equals(httpStatusCodeException.getStatusCode())) {
                    throw new OAuthException(AuthErrorType.NOT_SUPPORTED, null, e);
                }
            }

            // Handles every other failure, including the OAuthExceptions thrown above, JSON parse
            // errors and HTTP errors other than 404.
            throw wrapException(e);
        }
    }

    @Override
    public ObjectNode getUserInfo(OpenIDConfiguration configuration, String accessToken) throws OAuthException {
        // Without a userinfo endpoint the method sends nothing and returns null at the end.
        if (configuration.userinfoEndpoint != null) {
            try {
                MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
                headers.set("Authorization", "Bearer " + accessToken);

                ResponseEntity<String> response = restClient.exchange(
                        configuration.userinfoEndpoint,
                        HttpMethod.GET,
                        new HttpEntity<>(null, headers),
                        String.class
                );

                switch (response.getStatusCode()) {
                    // The 400 body is parsed as an OAuth ErrorResponse. The OAuthException thrown
                    // here is not caught by the RestClientException or IOException handlers below,
                    // so it reaches the caller unwrapped, unless parsing the body fails with an
                    // IOException.
                    case BAD_REQUEST: // invalid or expired token: return error message
                        throw OAuthException.forTokenError(objectMapper.readValue(response.getBody(), ErrorResponse.class));
                    case OK:
                        // TODO: ensure integrity
                        return objectMapper.readValue(response.getBody(), ObjectNode.class);
                    // Covers statuses the handler does not flag, such as 2xx other than 200 or
                    // redirects.
                    default: // internal error: status code not implemented
                        throw new OAuthException(AuthErrorType.UNKNOWN_ERROR, "internal error: unimplemented status code " + response.getStatusCode(), null);
                }
            } catch (RestClientException e) {
                throw wrapException(e);
            } catch (IOException e) {
                throw wrapException(e);
            }
        }

        return null;
    }

    /**
     * Builds a URI from the given one with user info and fragment dropped and the query kept. Both
     * paths are normalised into single-slash segments and joined, so path "/a//b/" plus
     * "/.well-known/openid-configuration" gives "/a/b/.well-known/openid-configuration".
     */
    private URI buildUri(URI uri, String path) throws URISyntaxException {
        String scheme = uri.getScheme();
        String userInfo = uri.getUserInfo();
        String host = uri.getHost();
        int port = uri.getPort();
        String uriPath = uri.getPath();
        String query = uri.getQuery();
        String fragment = uri.getFragment();

        if (userInfo != null) {
            userInfo = null;
        }

        StringBuilder buf = new StringBuilder();
        if (uriPath != null) {
            // Splitting "/a//b/" on runs of slashes yields "", "a" and "b". The leading empty
            // segment is skipped, and split already drops the trailing one.
            for (String segment: uriPath.split("/+")) {
                if (segment == null || segment.isEmpty()) {
                    continue;
                }
                buf.append('/').append(segment);
            }
        }
        if (path != null) {
            for (String segment: path.split("/+")) {
                if (segment == null || segment.isEmpty()) {
                    continue;
                }
                buf.append('/').append(segment);
            }
        }
        String root = buf.toString();

        // When both paths hold only slashes or nothing, null makes the URI constructor emit no
        // path at all rather than an empty one.
        if (root.length() == 0) {
            root = null;
        }
        if (fragment != null) {
            fragment = null;
        }

        // This multi-argument constructor quotes characters that are illegal in each component,
        // and port -1 means no port.
        return new URI(scheme, userInfo, host, port, root, query, fragment);
    }

    /**
     * Adds each query parameter in a fixed order, skipping any whose AuthParams value is null.
     * Values are percent-encoded here with URLEncoder, and build(true) later tells Spring they are
     * already encoded, so they are not encoded twice.
     */
    @Override
    public URI createAuthorizationUri(OAuth2Configuration configuration, String codeChallenge, AuthParams authParams) throws OAuthException {
        try {
            UriComponentsBuilder uriBuilder = UriComponentsBuilder.newInstance();
            uriBuilder.uri(configuration.authorizationEndpoint);

            // build query:
            String state = authParams.state;
            if (state != null) {
                // UTF-8 is a charset every Java platform must support, so the
                // UnsupportedEncodingException catch is not reached in practice.
                String encodedState = URLEncoder.encode(state, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("state", encodedState);
            }
            String clientId = authParams.clientId;
            if (clientId != null) {
                String encodedClientId = URLEncoder.encode(clientId, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("client_id", encodedClientId);
            }
            URI redirectUri = authParams.redirectUri;
            if (redirectUri != null) {
                String encodedRedirectUri = URLEncoder.encode(redirectUri.toString(), URL_ENCODING_CHARSET);
                uriBuilder.queryParam("redirect_uri", encodedRedirectUri);
            }
            String responseType = authParams.responseType;
            if (responseType != null) {
                String encodedResponseType = URLEncoder.encode(responseType, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("response_type", encodedResponseType);
            }
            // code_challenge_method is sent only together with a challenge, and PkceHelper maps
            // authParams.codeChallengeMethod to its request value.
            if (codeChallenge != null) {
                String encodedCodeChallenge = URLEncoder.encode(codeChallenge, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("code_challenge", encodedCodeChallenge);

                String encodedCodeChallengeMethod = URLEncoder.encode(
                        PkceHelper.getCodeChallengeMethodAsRequestParam(authParams.codeChallengeMethod),
                        URL_ENCODING_CHARSET
                );
                uriBuilder.queryParam("code_challenge_method", encodedCodeChallengeMethod);
            }
            // Optional scopes are merged into the requested ones so the server receives a single
            // scope parameter.
            Set<String> scopes = OAuth2.mergeScopeSets(authParams.scope, authParams.optionalScope);
            if (scopes != null) {
                String scopeRequestParam = OAuth2.scopeSetToString(scopes);
                // difficult to get this right... encoding will turn the space char into '+', so convert them to '%20'
                String encodedScopeRequestParam = URLEncoder.encode(scopeRequestParam, URL_ENCODING_CHARSET).replaceAll("\\+", "%20");
                uriBuilder.queryParam("scope", encodedScopeRequestParam);
            }
            Long maxAge = authParams.maxAge;
            if (maxAge != null) {
                // Decimal digits need no percent-encoding.
                String encodedMaxAgeStr = Long.toString(maxAge);
                uriBuilder.queryParam("max_age", encodedMaxAgeStr);
            }
            String display = authParams.display;
            if (display != null) {
                String encodedDisplay = URLEncoder.encode(display, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("display", encodedDisplay);
            }
            String prompt = authParams.prompt;
            if (prompt != null) {
                String encodedPrompt = URLEncoder.encode(prompt, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("prompt", encodedPrompt);
            }

            // add misc extra properties
            Map<String, String> extraProperties = authParams.extraProperties;
            // Extra entries follow the standard parameters. queryParam appends, so a key that
            // repeats a standard name adds a second value instead of replacing it. Keys are not
            // encoded, so they must already be valid query characters, because build(true) rejects
            // invalid ones with IllegalArgumentException.
            if (extraProperties != null) {
                for (Map.Entry<String,String> entry: extraProperties.entrySet()) {
                    String rawValue = entry.getValue();
                    String encodedValue = URLEncoder.encode(rawValue, URL_ENCODING_CHARSET);
                    uriBuilder.queryParam(entry.getKey(), encodedValue);
                }
            }

            // build URI
            UriComponents uriComponents = uriBuilder.build(true);
            String uriString = uriComponents.toUriString();
            // The built string is already fully encoded, so URI.create parses it without further
            // quoting.
            return URI.create(uriString);
        } catch (UnsupportedEncodingException e) {
            throw wrapException(e);
        }
    }

    @Override
    public URI createRegistrationUri(OAuth2Configuration configuration, AuthParams authParams) throws OAuthException {
        try {
            String registrationUriStr = configuration.authorizationEndpoint.toString();
            // The "$" anchor limits the change to a path ending the string:
            // ".../openid-connect/auth" becomes ".../openid-connect/registrations". An endpoint
            // that does not end in "/auth", or that carries a query, stays unchanged.
            registrationUriStr = registrationUriStr.replaceAll("/auth$", "/registrations");
            URI registrationUri = new URI(registrationUriStr);

            UriComponentsBuilder uriBuilder = UriComponentsBuilder.newInstance();
            uriBuilder.uri(registrationUri);

            // build query:
            String state = authParams.state;
            if (state != null) {
                String encodedState = URLEncoder.encode(state, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("state", encodedState);
            }
            String clientId = authParams.clientId;
            if (clientId != null) {
                String encodedClientId = URLEncoder.encode(clientId, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("client_id", encodedClientId);
            }
            URI redirectUri = authParams.redirectUri;
            if (redirectUri != null) {
                String encodedRedirectUri = URLEncoder.encode(redirectUri.toString(), URL_ENCODING_CHARSET);
                uriBuilder.queryParam("redirect_uri", encodedRedirectUri);
            }
            String responseType = authParams.responseType;
            if (responseType != null) {
                String encodedResponseType = URLEncoder.encode(responseType, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("response_type", encodedResponseType);
            }
            Set<String> scopes = OAuth2.mergeScopeSets(authParams.scope, authParams.optionalScope);
            if (scopes != null) {
                String scopeRequestParam = OAuth2.scopeSetToString(scopes);
                // difficult to get this right... encoding will turn the space char into '+', so convert them to '%20'
                String encodedScopeRequestParam = URLEncoder.encode(scopeRequestParam, URL_ENCODING_CHARSET).replaceAll("\\+", "%20");
                uriBuilder.queryParam("scope", encodedScopeRequestParam);
            }
            Long maxAge = authParams.maxAge;
            if (maxAge != null) {
                String encodedMaxAgeStr = Long.toString(maxAge);
                uriBuilder.queryParam("max_age", encodedMaxAgeStr);
            }
            String display = authParams.display;
            if (display != null) {
                String encodedDisplay = URLEncoder.encode(display, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("display", encodedDisplay);
            }
            String prompt = authParams.prompt;
            if (prompt != null) {
                String encodedPrompt = URLEncoder.encode(prompt, URL_ENCODING_CHARSET);
                uriBuilder.queryParam("prompt", encodedPrompt);
            }

            // add misc extra properties
            Map<String, String> extraProperties = authParams.extraProperties;
            if (extraProperties != null) {
                for (Map.Entry<String,String> entry: extraProperties.entrySet()) {
                    String rawValue = entry.getValue();
                    String encodedValue = URLEncoder.encode(rawValue, URL_ENCODING_CHARSET);
                    uriBuilder.queryParam(entry.getKey(), encodedValue);
                }
            }

            // build URI
            UriComponents uriComponents = uriBuilder.build(true);
            String uriString = uriComponents.toUriString();
            return URI.create(uriString);
        } catch (UnsupportedEncodingException | URISyntaxException e) {
            throw wrapException(e);
        }
    }

    @Override
    public TokenResponse getToken(OAuth2Configuration configuration, TokenAuthorizationRequest tokenAuthorizationRequest) throws OAuthException {
        MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<>();
        String clientId = tokenAuthorizationRequest.clientId;
        if (clientId != null) {
            requestParams.set("client_id", clientId);
        }
        URI redirectUri = tokenAuthorizationRequest.redirectUri;
        if (redirectUri != null) {
            requestParams.set("redirect_uri", redirectUri.toString());
        }
        String grantType = tokenAuthorizationRequest.grantType;
        if (grantType != null) {
            requestParams.set("grant_type", grantType);
        }
        String code = tokenAuthorizationRequest.code;
        if (code != null) {
            requestParams.set("code", code);
        }
        String codeVerifier = tokenAuthorizationRequest.codeVerifier;
        if (codeVerifier != null) {
            requestParams.set("code_verifier", codeVerifier);
        }

        try {
            ResponseEntity<String> response = restClient.exchange(
                    configuration.tokenEndpoint,
                    HttpMethod.POST,
                    new HttpEntity<>(requestParams, (HttpHeaders) null),
                    String.class
            );

            // OAuthExceptions thrown inside this switch escape unwrapped, because only
            // RestClientException and IOException are caught below.
            switch (response.getStatusCode()) {
                case BAD_REQUEST: // invalid or expired token: return error message
                    throw OAuthException.forTokenError(objectMapper.readValue(response.getBody(), ErrorResponse.class));
                case OK:
                    // TODO: ensure integrity
                    TokenResponse tokenResponse = objectMapper.readValue(response.getBody(), TokenResponse.class);
                    // Compares the scopes the request asked for with the space-separated scope
                    // string the server returned.
                    OAuth2.checkGrantedScopes(tokenAuthorizationRequest.scope, OAuth2.scopeSetFromString(tokenResponse.scope));
                    return tokenResponse;
                default: // internal error: status code not implemented for token endpoint
                    throw new OAuthException(AuthErrorType.UNKNOWN_ERROR, "internal error: unimplemented status code " + response.getStatusCode(), null);
            }
        } catch (RestClientException e) {
            throw wrapException(e);
        } catch (IOException e) {
            throw wrapException(e);
        }
    }

    @Override
    public TokenRefreshResponse refreshToken(OAuth2Configuration configuration, TokenRefreshRequest tokenRefreshRequest) throws OAuthException {
        MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<>();
        String clientId = tokenRefreshRequest.clientId;
        if (clientId != null) {
            requestParams.set("client_id", clientId);
        }
        String grantType = tokenRefreshRequest.grantType;
        if (grantType != null) {
            requestParams.set("grant_type", grantType);
        }
        String refreshToken = tokenRefreshRequest.refreshToken;
        if (refreshToken != null) {
            requestParams.set("refresh_token", refreshToken);
        }
        Set<String> scopes = OAuth2.mergeScopeSets(tokenRefreshRequest.scope, tokenRefreshRequest.optionalScope);
        if (scopes != null) {
            String scopeRequestParam = OAuth2.scopeSetToString(scopes);
            // the form converter encodes the body values, so the scope is passed as plain text
            requestParams.set("scope", scopeRequestParam);
        }

        try {
            ResponseEntity<String> response = restClient.exchange(
                    configuration.tokenEndpoint,
                    HttpMethod.POST,
                    new HttpEntity<>(requestParams, (HttpHeaders) null),
                    String.class
            );

            switch (response.getStatusCode()) {
                case BAD_REQUEST: // invalid or expired token: return error description
                    throw OAuthException.forTokenError(objectMapper.readValue(response.getBody(), ErrorResponse.class));
                case OK:
                    // TODO: ensure integrity
                    TokenRefreshResponse tokenResponse = objectMapper.readValue(response.getBody(), TokenRefreshResponse.class);
                    // The check uses only the required scopes, not the merged set that was sent,
                    // so the optional scopes do not take part in it.
                    OAuth2.checkGrantedScopes(tokenRefreshRequest.scope, OAuth2.scopeSetFromString(tokenResponse.scope));
                    return tokenResponse;
                default: // internal error: status code not implemented for token endpoint
                    throw new OAuthException(AuthErrorType.UNKNOWN_ERROR, "internal error: unimplemented status code " + response.getStatusCode(), null);
            }
        } catch (RestClientException e) {
            throw wrapException(e);
        } catch (IOException e) {
            throw wrapException(e);
        }
    }

    /**
     * A status code is attached only for HttpStatusCodeException, meaning statuses the error
     * handler flagged. I/O failures, parse errors and rewrapped OAuthExceptions get null.
     */
    private static OAuthException wrapException(Exception e) {
        return OAuthException.forHttpError(e, e instanceof HttpStatusCodeException
                ? ((HttpStatusCodeException)e).getStatusCode().value()
                : null
        );
    }
}
