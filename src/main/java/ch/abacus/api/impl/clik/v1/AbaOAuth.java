package ch.abacus.api.impl.clik.v1;

/**
 * OAuth2 constants for abaClik
 */
public class AbaOAuth {

	public static final String CLIENT_ID_ABACLIK = "abaclik";

	/*
	 * Redirect URI of the app for the OAuth callback, built from the app's URL
	 * scheme, an authority and the redirect path.
	 */
	public static final String AUTHCB_URI_ABACLIK = "ch.abaclik://redirect/oauthcb";

	public static final String SCOPE_OFFLINE_ACCESS = "offline_access";

	/**
	 * For example, mandant id 42 gives the scope "abacus.client.42".
	 */
	public static String getMandantScope(final long mandantId) {
		return "abacus.client." + mandantId;
	}

	/**
	 * Long.parseLong throws NumberFormatException for a non-numeric mandant id.
	 */
	public static String getMandantScope(final String mandantId) {
		return getMandantScope(Long.parseLong(mandantId));
	}
}
