/*
 * Adds OpenID Connect discovery fields to the OAuth 2 endpoint binding. getUserInfo sends no
 * request when userinfoEndpoint is null.
 */
package ch.abacus.auth.openid.connect1.dto;

import ch.abacus.auth.oauth2.dto.OAuth2Configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Set;

public class OpenIDConfiguration extends OAuth2Configuration {
    @JsonProperty("issuer")
    public URI issuer;

    @JsonProperty("userinfo_endpoint")
    public URI userinfoEndpoint;

    @JsonProperty("scopes_supported")
    public Set<String> scopesSupported;
}
