package ch.abacus.auth;

/**
 * Kind of failure reported by the sign-in library. The names are shown as a last resort when no
 * localized title exists, so they are kept stable.
 */
public enum AuthErrorType {
    /**
     * Network or stream failure other than a timeout.
     */
    IO_ERROR,
    IO_TIMEOUT,
    /**
     * TLS handshake, certificate or host name failure.
     */
    TRANSPORT_SECURITY_ERROR,
    OPERATION_ABORTED,
    /**
     * The authorization endpoint answered the redirect with an OAuth error.
     */
    OAUTH_AUTHORIZATION_ERROR,
    /**
     * The token endpoint answered with an OAuth error.
     */
    OAUTH_TOKEN_ERROR,
    /**
     * The server offers no (compatible) OpenID configuration.
     */
    NOT_SUPPORTED,
    CLIENT_SIDE_ERROR,
    SERVER_SIDE_ERROR,
    MISSING_CREDENTIALS,
    CLIENT_UNAUTHORIZED,
    INVALID_RESPONSE,
    /**
     * The redirect carries a state that no pending flow knows.
     */
    INVALID_AUTH_STATE,
    EXPIRED_AUTH_STATE,
    INVALID_PARAMETERS,
    INTERNAL_ERROR,
    UNKNOWN_ERROR
}
