package ch.abacus.auth.oauth2.dto;

import java.util.Set;

/**
 * Refresh token grant (RFC 6749, 6). Required and optional scopes are requested together; only the
 * required ones must be granted.
 */
public class TokenRefreshRequest {
    public String clientId;
    public String grantType = "refresh_token";
    public String refreshToken;
    public Set<String> scope;
    public Set<String> optionalScope;
}
