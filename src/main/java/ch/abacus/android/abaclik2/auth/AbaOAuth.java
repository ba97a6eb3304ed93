package ch.abacus.android.abaclik2.auth;

import android.accounts.Account;
import android.content.Context;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;

import com.google.common.collect.ImmutableSet;

import io.jsonwebtoken.Jwts;

import java.net.URI;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adds the app's scope sets and token queries on top of the shared clik AbaOAuth.
 */
public class AbaOAuth extends ch.abacus.api.impl.clik.v1.AbaOAuth {
    
    /**
     * defines the redirect uri to use for the onboarding email process
     */
    public static final String REDIRECT_URI_ONBOARDING = "tag:abacus.ch,2018:erp/email-onboarding";

    /**
     * defines the grant type for an onboarding code
     */
    public static final String GRANT_TYPE_ONBOARDING_CODE = "tag:abacus.ch,2018:oauth/grant_type/onboarding_code";

    /**
     * defines the pad scope
     */
    public static final String SCOPE_ABACUS_PAD = "abacus.pad";

    /**
     * defines the openid connect scopes
     */
    public static final String SCOPE_OPENID = "openid";

    /**
     * defines the email scope, used for openid connect
     */
    public static final String SCOPE_EMAIL = "email";

    /**
     * defines the profile scope, used for openid connect
     */
    public static final String SCOPE_PROFILE = "profile";


    /**
     * defines the essential scopes for abaclik
     */
    private static final Set<String> ABACLIK_SCOPES = ImmutableSet.<String>builder()
            .add(SCOPE_ABACUS_PAD)
            .add("offline_access")
            .add(SCOPE_OPENID)
            .build();

    /**
     * defines the optional scopes for abaclik
     */
    private static final Set<String> ABACLIK_OPTIONAL_SCOPES = ImmutableSet.<String>builder()
            .add(SCOPE_PROFILE)
            .add(SCOPE_EMAIL)
            .build();

    /**
     * creates a set of scopes including the mandant scope
     * @param mandantId mandant id
     * @return set of scopes
     */
    public static Set<String> getScopesWithMandant(final Long mandantId) {
        // A TreeSet keeps the scopes sorted and without duplicates, and the cast below holds
        // because of it.
        final Collection<String> scopes = new TreeSet<>();
        scopes.addAll(ABACLIK_SCOPES);
        scopes.add(getMandantScope(mandantId));
        return (Set<String>) scopes;
    }

    /**
     * creates a set of scopes including the mandant scope
     * @param mandantId mandant id
     * @return set of scopes
     */
    public static Set<String> getScopesWithMandant(final Integer mandantId) {
        // Unboxing a null Integer throws NullPointerException.
        return getScopesWithMandant((long) mandantId);
    }

    /**
     * creates a set of scopes including the mandant scope
     * @param mandantId mandant id
     * @return set of scopes
     */
    public static Set<String> getScopesWithMandant(final String mandantId) {
        // Long.parseLong throws NumberFormatException on null or non-numeric input.
        return getScopesWithMandant(Long.parseLong(mandantId));
    }

    /**
     * creates a set of optional scopes including the mandant scope
     * @param mandantId mandant id
     * @return set of scopes
     */
    public static Set<String> getOptionalScopesWithMandant(Long mandantId) {
        Collection<String> scopes = new TreeSet<String>();
        scopes.addAll(ABACLIK_OPTIONAL_SCOPES);
        scopes.add(getMandantScope(mandantId));
        return (Set<String>) scopes;
    }

    /**
     * creates a set of optional scopes including the mandant scope
     * @param mandantId mandant id
     * @return set of scopes
     */
    public static Set<String> getOptionalScopesWithMandant(Integer mandantId) {
        return getOptionalScopesWithMandant((long) mandantId);
    }

    /**
     * creates a set of optional scopes including the mandant scope
     * @param mandantId mandant id
     * @return set of scopes
     */
    public static Set<String> getOptionalScopesWithMandant(String mandantId) {
        return getOptionalScopesWithMandant(Long.parseLong(mandantId));
    }

    /**
     * creates an {@link AndroidAuthenticator} instance
     * @param context  context
     * @param settings auth client settings
     * @return new authenticator
     */
    public static AndroidAuthenticator createAuthenticator(Context context, Settings settings) {
        return new AndroidAuthenticator(context, settings);
    }

    /**
     * extracts the subject from a jwt string, ignoring its signature
     * @param claimString jwt string
     * @return subject value
     */
    public static String getSubject(String claimString) {
        // Keeps everything up to and including the last '.', dropping the signature, since
        // parseClaimsJwt accepts only the unsigned "header.payload." form; "h.p.s" becomes "h.p.".
        String withDelimiter = claimString.substring(0, claimString.lastIndexOf('.') + 1);
        return Jwts.parser().parseClaimsJwt(withDelimiter).getBody().getSubject();
    }

    /**
     * defines how to query the token
     */
    public enum TokenQueryMode {
        /** peek for existing token, fail if none */
        PEEK,

        /** peek for existing token, call refresh if none available */
        PEEK_OR_REFRESH,

        /** force refresh */
        REFRESH
    }

    /**
     * returns the access token for an account
     *
     * @param context      context
     * @param accountManager account manager
     * @param account      account
     * @param baseUri      base uri for backend calls
     * @param mandantId    mandant id
     * @param refreshToken refresh token, may be null
     * @param mode         query mode
     * @param settings     auth client settings
     * @return access token
     * @throws AccountNotFoundException if the account is not defined
     * @throws OAuthException if a token can't be received
     */
    public static String queryAccessToken(Context context, AbaCliKAccountManager accountManager, Account account,
                                          URI baseUri, Integer mandantId, String refreshToken, TokenQueryMode mode,
                                          Settings settings) throws AccountNotFoundException, OAuthException {
        // check parameters
        switch (mode) {
            case REFRESH:
                // nothing to do here
                break;

            // PEEK returns whatever is stored, null included, without refreshing; PEEK_OR_REFRESH
            // goes on to refresh only when nothing is stored.
            case PEEK:
            case PEEK_OR_REFRESH:
                String token = accountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_ACCESS_TOKEN_TYPE);
                if (token == null && mode == TokenQueryMode.PEEK_OR_REFRESH) {
                    break;
                }

                return token;

            default:
                // Reached only by an enum constant not listed above; a null mode already throws
                // NullPointerException at the switch.
                throw new IllegalArgumentException("invalid mode: " + mode);
        }

        // get default refresh token
        String refresh = refreshToken;
        // A refresh token passed in wins over the stored one; with no account there is nothing to
        // look up.
        if (refresh == null && account != null) {
            refresh = accountManager.peekAuthToken(account, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);
        }

        // verify refresh token
        if (refresh == null) {
            // Stops before any network call when no refresh token is available.
            throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
        }

        // An OAuthException from the refresh reaches callers as is; every other failure reaches
        // them as a RuntimeException.
        try {
            // request tokens
            TokenRefreshResponse token = createAuthenticator(context, settings)
                    .refreshToken(baseUri, "abaclik", getScopesWithMandant(mandantId), null, refresh);

            // update credentials
            if (token != null) {
                // Without an account the new tokens are returned but not stored.
                if (account != null) {
                    accountManager.setCredentials(account, token);
                }

                // return new access token
                return token.accessToken;
            }
        } catch (Exception e) {
            if (e instanceof OAuthException) {
                throw (OAuthException) e;
            }
            throw new RuntimeException(e);
        }

        // Reached only when the refresh call returns no response.
        return null;
    }

    /**
     * queries the id token for an account
     *
     * @param context   context
     * @param account   account
     * @param baseUri   backend base uri
     * @param mandantId mandant id to request
     * @param settings  auth client settings
     * @return the id token
     * @throws AccountNotFoundException if the account is not defined
     * @throws OAuthException           if a token could not be retrieved
     */
    public static String queryIdToken(Context context, AbaCliKAccount account, AbaCliKAccountManager accountManager,
                                      URI baseUri, int mandantId, Settings settings)
            throws AccountNotFoundException, OAuthException {

        // get account and refresh token
        final Account systemAccount = accountManager.getSystemAccount(account);
        // Unlike queryAccessToken, exceptions from the refresh below reach the caller unwrapped.
        String refresh = accountManager.peekAuthToken(systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE);

        // verify refresh token
        if (refresh == null) {
            throw new OAuthException(AuthErrorType.MISSING_CREDENTIALS, null, null);
        }


        // request tokens
        TokenRefreshResponse token = createAuthenticator(context, settings).refreshToken(baseUri,
                "abaclik", getScopesWithMandant(mandantId), null, refresh);

        // return id token
        return token.getAdditionalPropertyAsString("id_token");
    }
}
