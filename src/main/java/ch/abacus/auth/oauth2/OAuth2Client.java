package ch.abacus.auth.oauth2;

import ch.abacus.auth.oauth2.dto.OAuth2Configuration;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;

import java.net.URI;

/**
 * OAuth 2.0 client for the authorization code grant with PKCE and for token refresh.
 */
public interface OAuth2Client {

    /**
     * The URI to open in a browser to start the authorization. codeChallenge may be null to send
     * no PKCE parameters.
     */
    URI createAuthorizationUri(OAuth2Configuration configuration, String codeChallenge, AuthParams authParams) throws OAuthException;

    URI createRegistrationUri(OAuth2Configuration configuration, AuthParams authParams) throws OAuthException;

    /**
     * Exchanges an authorization code for tokens.
     */
    TokenResponse getToken(OAuth2Configuration configuration, TokenAuthorizationRequest tokenAuthorizationRequest) throws OAuthException;

    TokenRefreshResponse refreshToken(OAuth2Configuration configuration, TokenRefreshRequest tokenRefreshRequest) throws OAuthException;
}
