/*
 * Holds the OAuth client id, redirect URI and offline scope for the clik client, and builds a
 * mandant scope string; the String overload parses the id as a long, so non-numeric input throws
 * NumberFormatException.
 */
package ch.abacus.api.impl.clik.v2_1;

public class AbaOAuth {

	public static final String SCOPE_OFFLINE_ACCESS = "offline_access";

	public static final String AUTHCB_URI_ABACLIK = "ch.abaclik://redirect/oauthcb";

	public static final String CLIENT_ID_ABACLIK = "abaclik";

	public static String getMandantScope(long mandantId) {
		return "abacus.client." + mandantId;
	}
	
	public static String getMandantScope(String mandantId) {
		return getMandantScope(Long.parseLong(mandantId));
	}


}
