package ch.abacus.auth.oauth2.dto;

/**
 * Token endpoint answer to a refresh_token grant. It has the members of {@link TokenResponse};
 * the refresh token may be absent when the server keeps the old one valid.
 */
public class TokenRefreshResponse extends TokenResponse {
}
