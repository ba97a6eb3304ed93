package ch.abacus.auth.oauth2.dto;

import java.net.URI;
import java.util.Set;

/**
 * Authorization code grant sent to the token endpoint (RFC 6749, 4.1.3; RFC 7636, 4.5). Only
 * non-null members are sent; scope is not sent but checked against the granted scopes.
 */
public class TokenAuthorizationRequest {
    public String clientId;
    public URI redirectUri;
    public String grantType = "authorization_code";
    public String code;
    public String codeVerifier;
    public Set<String> scope;
}
