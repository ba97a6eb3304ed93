package ch.abacus.api.gen.proj.v1.client.retrofit2.handler.auth;

import org.apache.oltu.oauth2.client.request.OAuthClientRequest.TokenRequestBuilder;

/**
 * The bearer token interceptor of the clik v1 client, for this API's client.
 */
public class OAuth extends ch.abacus.api.gen.clik.v1.client.retrofit2.handler.auth.OAuth {

    public OAuth(TokenRequestBuilder requestBuilder) {
        super(requestBuilder);
    }
}
