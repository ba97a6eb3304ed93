package ch.abacus.auth.oauth2;

import ch.abacus.auth.pkce.PkceHelper;

import java.net.URI;
import java.util.Map;
import java.util.Set;

/**
 * Parameters of an authorization (or registration) request. Null members are left out of the
 * request URI.
 */
public class AuthParams {
    public String state;
    public String clientId;
    public URI redirectUri;
    public String responseType = "code";
    public Set<String> scope;
    /**
     * Scopes that are requested but not required in the grant.
     */
    public Set<String> optionalScope;
    public PkceHelper.CodeChallengeMethod codeChallengeMethod = PkceHelper.CodeChallengeMethod.S256;
    /**
     * OpenID Connect max_age in seconds.
     */
    public Long maxAge;
    public String display;
    public String prompt;
    /**
     * Sent as further query parameters; the values are encoded, the keys are sent as given.
     */
    public Map<String, String> extraProperties;
}
