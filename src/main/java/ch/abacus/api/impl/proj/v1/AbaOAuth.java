/*
 * OAuth constants and builders of per-mandant scope strings.
 */
package ch.abacus.api.impl.proj.v1;

public class AbaOAuth {

    public static final String AUTHCB_URI_ABACLIK = "ch.abaclik://redirect/oauthcb";
    public static final String CLIENT_ID_ABACLIK = "abaclik";
    public static final String SCOPE_OFFLINE_ACCESS = "offline_access";

    public static String getMandantScope(long mandantId) {
        return "abacus.client." + mandantId;
    }

    /**
     * Parses first, so "4848" yields "abacus.client.4848" and non-numeric input throws
     * NumberFormatException.
     */
    public static String getMandantScope(String mandantId) {
        return getMandantScope(Long.parseLong(mandantId));
    }
}
