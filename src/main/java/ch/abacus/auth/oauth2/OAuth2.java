package ch.abacus.auth.oauth2;

import ch.abacus.auth.AuthErrorType;

import com.google.common.collect.ImmutableSet;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * OAuth 2.0 constants and helpers shared by the clients: error codes (RFC 6749), scope handling and
 * callback URIs.
 */
public class OAuth2 {

    /**
     * Schemes that neither a redirect nor a page loaded during sign-in may use, as they would run
     * code or read local content.
     */
    public static final Set<String> DISALLOWED_CALLBACK_URI_SCHEMES = ImmutableSet.of(
            "javascript", "vbscript", "data", "file", "content", "intent");

    /**
     * Error codes of RFC 6749, sections 4.1.2.1 and 5.2, with a short default description.
     */
    public enum ErrorKey {
        INVALID_REQUEST("invalid_request", "The request is missing a parameter, repeats one or is otherwise malformed."),
        UNAUTHORIZED_CLIENT("unauthorized_client", "The client may not use this grant type or method."),
        ACCESS_DENIED("access_denied", "The resource owner or the authorization server denied the request."),
        UNSUPPORTED_RESPONSE_TYPE("unsupported_response_type", "The authorization server does not support this response type."),
        INVALID_SCOPE("invalid_scope", "The requested scope is invalid, unknown or malformed."),
        SERVER_ERROR("server_error", "The authorization server met an unexpected condition."),
        TEMPORARILY_UNAVAILABLE("temporarily_unavailable", "The authorization server is temporarily unable to handle the request."),
        INVALID_CLIENT("invalid_client", "The client authentication failed."),
        INVALID_GRANT("invalid_grant", "The authorization code or refresh token is invalid, expired, revoked or was issued to another client."),
        UNSUPPORTED_GRANT_TYPE("unsupported_grant_type", "The authorization server does not support this grant type.");

        public final String key;
        public final String defaultDescription;

        ErrorKey(String key, String defaultDescription) {
            this.key = key;
            this.defaultDescription = defaultDescription;
        }

        /**
         * Null for a key this enum does not list.
         */
        public static ErrorKey fromKey(String key) {
            for (ErrorKey errorKey : values()) {
                if (errorKey.key.equals(key)) {
                    return errorKey;
                }
            }
            return null;
        }
    }

    /**
     * An OAuth error code as received. Codes outside RFC 6749 are kept, without a default
     * description.
     */
    public static final class Error {
        private final String key;
        private final String defaultDescription;

        private Error(String key, String defaultDescription) {
            this.key = key;
            this.defaultDescription = defaultDescription;
        }

        /**
         * Null for a null key.
         */
        public static Error forKey(String key) {
            if (key == null) {
                return null;
            }
            ErrorKey errorKey = ErrorKey.fromKey(key);
            return new Error(key, errorKey != null ? errorKey.defaultDescription : null);
        }

        public String getKey() {
            return key;
        }

        public String getDefaultDescription() {
            return defaultDescription;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * Union of both sets in a new sorted set, or null when both are null.
     */
    public static Set<String> mergeScopeSets(Set<String> scope, Set<String> optionalScope) {
        if (scope == null && optionalScope == null) {
            return null;
        }
        Set<String> merged = new TreeSet<>();
        if (scope != null) {
            merged.addAll(scope);
        }
        if (optionalScope != null) {
            merged.addAll(optionalScope);
        }
        return merged;
    }

    /**
     * The scope parameter form: the scopes separated by single spaces (RFC 6749, 3.3).
     */
    public static String scopeSetToString(Set<String> scopes) {
        if (scopes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String scope : scopes) {
            if (scope == null || scope.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(scope);
        }
        return sb.toString();
    }

    /**
     * Splits a scope parameter at runs of spaces. Null gives null, so an omitted scope stays
     * distinguishable from an empty one.
     */
    public static Set<String> scopeSetFromString(String scopes) {
        if (scopes == null) {
            return null;
        }
        Set<String> result = new LinkedHashSet<>();
        for (String scope : scopes.trim().split(" +")) {
            if (!scope.isEmpty()) {
                result.add(scope);
            }
        }
        return result;
    }

    /**
     * Fails when a required scope is missing from the granted ones. A null grant means the server
     * granted what was asked (RFC 6749, 5.1) and passes.
     */
    public static void checkGrantedScopes(Set<String> requiredScopes, Set<String> grantedScopes) throws OAuthException {
        if (requiredScopes == null || grantedScopes == null) {
            return;
        }
        Set<String> missing = new TreeSet<>(requiredScopes);
        missing.removeAll(grantedScopes);
        if (!missing.isEmpty()) {
            throw new OAuthException(AuthErrorType.OAUTH_TOKEN_ERROR,
                    "required scopes not granted: " + scopeSetToString(missing), null);
        }
    }

    /**
     * The URI the authorization server redirects to: returnUri with the given state as its state
     * parameter. With a filter pattern, the authority of returnUri must match it; '*' in the
     * pattern stands for any characters, for example "*.example.com".
     */
    public static URI createCallbackUri(String serverAuthorityFilterPattern, String authenticationState, URI returnUri) {
        if (returnUri == null) {
            throw new IllegalArgumentException("return URI is required");
        }
        if (returnUri.getScheme() == null || DISALLOWED_CALLBACK_URI_SCHEMES.contains(returnUri.getScheme().toLowerCase())) {
            throw new SecurityException("Invalid URI scheme: " + returnUri.getScheme());
        }
        if (serverAuthorityFilterPattern != null) {
            String regex = "\\Q" + serverAuthorityFilterPattern.replace("*", "\\E.*\\Q") + "\\E";
            String authority = returnUri.getRawAuthority() != null ? returnUri.getRawAuthority() : "";
            if (!Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(authority).matches()) {
                throw new SecurityException("Authority not allowed: " + authority);
            }
        }
        if (authenticationState == null) {
            return returnUri;
        }
        if (returnUri.isOpaque()) {
            throw new IllegalArgumentException("hierarchical return URI required: " + returnUri);
        }
        try {
            // Any state already in the query is replaced, other parameters are kept.
            StringBuilder query = new StringBuilder();
            String rawQuery = returnUri.getRawQuery();
            if (rawQuery != null) {
                for (String part : rawQuery.split("&")) {
                    if (part.isEmpty() || part.equals("state") || part.startsWith("state=")) {
                        continue;
                    }
                    query.append(query.length() > 0 ? "&" : "").append(part);
                }
            }
            query.append(query.length() > 0 ? "&" : "").append("state=").append(URLEncoder.encode(authenticationState, "UTF-8"));
            StringBuilder uri = new StringBuilder(returnUri.getScheme()).append(':');
            if (returnUri.getRawAuthority() != null) {
                uri.append("//").append(returnUri.getRawAuthority());
            }
            if (returnUri.getRawPath() != null) {
                uri.append(returnUri.getRawPath());
            }
            uri.append('?').append(query);
            if (returnUri.getRawFragment() != null) {
                uri.append('#').append(returnUri.getRawFragment());
            }
            return new URI(uri.toString());
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private OAuth2() {
    }
}
