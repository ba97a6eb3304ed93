package ch.abacus.auth.oauth2.dto;

import ch.abacus.auth.base.dto.AdditionalProperties;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * OAuth 2.0 error body (RFC 6749, 4.1.2.1 and 5.2). The same members arrive as query parameters
 * of the redirect when the authorization request fails.
 */
public class ErrorResponse extends AdditionalProperties {
    @JsonProperty("error")
    public String error;

    @JsonProperty("error_description")
    public String errorDescription;

    @JsonProperty("error_uri")
    public String errorUri;

    @JsonProperty("state")
    public String state;
}
