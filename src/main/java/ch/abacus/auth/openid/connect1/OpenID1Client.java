/*
 * Adds OpenID Connect discovery and user-info lookup to the OAuth 2 client contract. The
 * configuration returned by getConfiguration supplies the userinfo endpoint that getUserInfo then
 * calls with an access token.
 */
package ch.abacus.auth.openid.connect1;

import ch.abacus.auth.oauth2.OAuth2Client;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;

public interface OpenID1Client extends OAuth2Client {
    /**
     * Relative path that the implementation appends to the authorization server URI to fetch the
     * discovery document.
     */
    String OPENID_CONFIG_PATH = "/.well-known/openid-configuration";

    String SCOPE_OPENID = "openid";
    String SCOPE_PROFILE = "profile";
    String SCOPE_EMAIL = "email";
    String SCOPE_PHONE = "phone";

    OpenIDConfiguration getConfiguration(URI authorizationServerUri) throws OAuthException;

    ObjectNode getUserInfo(OpenIDConfiguration configuration, String accessToken) throws OAuthException;
}
