package ch.abacus.auth.oauth2.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Successful answer of the authorization endpoint, read from the redirect URI's query.
 */
public class CodeResponse {
    @JsonProperty("code")
    public String code;

    @JsonProperty("state")
    public String state;
}
