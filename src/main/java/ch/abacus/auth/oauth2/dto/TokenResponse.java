package ch.abacus.auth.oauth2.dto;

import ch.abacus.auth.base.dto.AdditionalProperties;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Token endpoint answer (RFC 6749, 5.1). Members beyond the standard ones, such as id_token, are
 * kept as additional properties.
 */
public class TokenResponse extends AdditionalProperties {
    @JsonProperty("access_token")
    public String accessToken;

    @JsonProperty("token_type")
    public String tokenType;

    /**
     * Lifetime of the access token in seconds; null when the server does not say.
     */
    @JsonProperty("expires_in")
    public Long expiresIn;

    @JsonProperty("refresh_token")
    public String refreshToken;

    /**
     * Space-separated granted scopes; null means the requested scopes were granted as asked.
     */
    @JsonProperty("scope")
    public String scope;
}
