package ch.abacus.auth.state;

import ch.abacus.auth.pkce.PkceHelper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.net.URI;
import java.security.SecureRandom;
import java.util.Set;

/**
 * Client side state of one pending authorization request, kept from the start of the flow until
 * the redirect comes back. The state member is sent as the request's state parameter and
 * identifies this object; the code verifier never leaves the client before the token request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthState {

    /**
     * Lifetime of a pending request, ten minutes, the usual lifetime of an authorization code.
     */
    public static final long DEFAULT_LIFETIME_MILLIS = 10 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    public String state;

    public String codeVerifier;

    public PkceHelper.CodeChallengeMethod codeChallengeMethod;

    public URI authorizationServerUri;

    public URI redirectUri;

    public String clientId;

    public Set<String> scope;

    public Set<String> optionalScope;

    /**
     * Milliseconds since the epoch.
     */
    public long createdAt;

    public long expiresAt;

    /**
     * Opaque data of the application, carried unchanged through the flow.
     */
    public String userData;

    /**
     * A new state with a random state value and a PKCE verifier, valid for
     * {@link #DEFAULT_LIFETIME_MILLIS}.
     */
    public static AuthState create(URI authorizationServerUri, URI redirectUri, String clientId, Set<String> scope, Set<String> optionalScope) {
        AuthState authState = new AuthState();
        byte[] stateBytes = new byte[16];
        RANDOM.nextBytes(stateBytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : stateBytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        authState.state = sb.toString();
        authState.codeChallengeMethod = PkceHelper.CodeChallengeMethod.S256;
        authState.codeVerifier = PkceHelper.generateCodeVerifier();
        authState.authorizationServerUri = authorizationServerUri;
        authState.redirectUri = redirectUri;
        authState.clientId = clientId;
        authState.scope = scope;
        authState.optionalScope = optionalScope;
        authState.createdAt = System.currentTimeMillis();
        authState.expiresAt = authState.createdAt + DEFAULT_LIFETIME_MILLIS;
        return authState;
    }

    public boolean isExpired(long now) {
        return now > expiresAt;
    }
}
