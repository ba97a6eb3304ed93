/*
 * Jackson binding for an authorization server's metadata document that holds the OAuth 2
 * endpoints. The "type" property picks the concrete class: "oauth2" gives this class and "openid1"
 * gives OpenIDConfiguration.
 */
package ch.abacus.auth.oauth2.dto;

import ch.abacus.auth.base.dto.AdditionalProperties;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.net.URI;

@JsonIgnoreProperties(ignoreUnknown = false)
@JsonSubTypes({
        @JsonSubTypes.Type(value = OAuth2Configuration.class, name = "oauth2"),
        @JsonSubTypes.Type(value = OpenIDConfiguration.class, name = "openid1")
})
@JsonTypeInfo(defaultImpl = OpenIDConfiguration.class, include = JsonTypeInfo.As.PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME)
public class OAuth2Configuration extends AdditionalProperties {
    @JsonProperty("authorization_endpoint")
    public URI authorizationEndpoint;

    @JsonProperty("token_endpoint")
    public URI tokenEndpoint;

    @JsonProperty("registration_endpoint")
    public URI registrationEndpoint;
}
