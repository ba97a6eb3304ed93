package ch.abacus.auth.client;

/**
 * Connection settings of the sign-in and API clients. Null timeouts keep the HTTP client's
 * defaults.
 */
public class Settings implements Cloneable {

    /**
     * Whether server certificates are checked against the platform's trusted authorities.
     */
    public enum DefaultTrustManager {
        ENABLED,
        /**
         * The REST clients use the ignore-certificate preference's trust manager, which passes
         * every check on to the platform's.
         */
        ACCEPT_ALL
    }

    /**
     * Whether the host name must match the server certificate.
     */
    public enum DefaultHostnameVerifier {
        ENABLED,
        /**
         * The REST clients use a verifier that passes every check on to the client's default
         * one, as the ignore-hostname preference's does.
         */
        ACCEPT_ALL
    }

    /**
     * Timeouts in milliseconds.
     */
    public Integer connectTimeout;
    public Integer readTimeout;
    public Integer writeTimeout;

    /**
     * When true, a request to a URL that is not https fails before it is sent.
     */
    public boolean enforceSsl = true;

    /**
     * Sent as User-Agent header when not null.
     */
    public String userAgent;

    public DefaultTrustManager defaultTrustManager = DefaultTrustManager.ENABLED;

    public DefaultHostnameVerifier defaultHostnameVerifier = DefaultHostnameVerifier.ENABLED;

    /**
     * A copy with the same values; the members are immutable, so a shallow copy suffices.
     */
    @Override
    public Settings clone() {
        try {
            return (Settings) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
