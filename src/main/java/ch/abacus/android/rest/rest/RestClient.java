/*
 * Configures a Spring RestTemplate from a Settings object, so that requests get the configured
 * timeouts, TLS socket factory and hostname verifier, an https check and a User-Agent header.
 * Nothing from the settings applies until applySettings is called, and until then the template
 * keeps the Spring defaults. applySettings installs two pieces that both take the same cloned
 * settings object: a request factory that shapes each HttpURLConnection as it is prepared, and an
 * interceptor that checks and tags each request before it is executed. Calling applySettings again
 * replaces both pieces instead of adding to them.
 */
package ch.abacus.android.rest.rest;

import ch.abacus.android.lib.https.IgnoreHttpsCertificateHack;
import ch.abacus.auth.client.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Spring REST template that takes its connection setup (timeouts, TLS checks, User-Agent, https
 * requirement) from a {@link Settings} object. Message converters and error handler are set by
 * the users.
 */
public class RestClient extends RestTemplate {

    /**
     * Only the superclass defaults are set here; the settings take effect once applySettings has
     * run.
     */
    public RestClient() {
        super();
    }

    /**
     * Replaces the request factory and the interceptors according to the settings. Null settings
     * give the defaults of {@link Settings}.
     */
    public void applySettings(Settings settings) throws Exception {
        // The interceptor below reads clientSettings on every request, so it is bound to the
        // result of clone and not to the caller's object.
        final Settings clientSettings = settings != null ? settings.clone() : new Settings();

        // The factory reads timeouts and TLS choices once, in its constructor. If building the
        // SSLContext throws, the exception leaves applySettings before setRequestFactory or
        // setInterceptors runs, so the template keeps its earlier setup.
        setRequestFactory(new SettingsRequestFactory(clientSettings));

        // A fresh list goes to setInterceptors, so interceptors set on this template before are
        // dropped, not kept.
        final List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new ClientHttpRequestInterceptor() {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
                // Checked before the request leaves, so nothing is sent in clear text.
                if (clientSettings.enforceSsl && !"https".equalsIgnoreCase(request.getURI().getScheme())) {
                    throw new IOException("SSL is required, current scheme is: " + request.getURI().getScheme());
                }
                if (clientSettings.userAgent != null) {
                    // set, not add, so a User-Agent already on the request is replaced instead of
                    // sent twice.
                    request.getHeaders().set("User-Agent", clientSettings.userAgent);
                }
                // Hands the request on down the chain and, in the end, to a connection prepared by
                // SettingsRequestFactory.
                return execution.execute(request, body);
            }
        });
        setInterceptors(interceptors);
    }

    /**
     * HttpURLConnection factory with the timeouts and TLS checks of the settings.
     */
    private static class SettingsRequestFactory extends SimpleClientHttpRequestFactory {

        /**
         * Null means the connection keeps its own default; prepareConnection checks for null
         * before overriding.
         */
        private final SSLSocketFactory sslSocketFactory;
        private final HostnameVerifier hostnameVerifier;

        SettingsRequestFactory(Settings settings) throws Exception {
            if (settings.connectTimeout != null) {
                setConnectTimeout(settings.connectTimeout);
            }
            if (settings.readTimeout != null) {
                setReadTimeout(settings.readTimeout);
            }
            // For ACCEPT_ALL a TLS context is built whose only trust manager is
            // IgnoreHttpsCertificateHack. It is made once here and shared by every connection from
            // this factory.
            if (settings.defaultTrustManager == Settings.DefaultTrustManager.ACCEPT_ALL) {
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { new IgnoreHttpsCertificateHack() }, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } else {
                sslSocketFactory = null;
            }
            if (settings.defaultHostnameVerifier == Settings.DefaultHostnameVerifier.ACCEPT_ALL) {
                hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
            } else {
                hostnameVerifier = null;
            }
        }

        @Override
        protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
            // The superclass applies the timeouts and the request method first, so the block below
            // only changes the TLS parts the settings ask for.
            super.prepareConnection(connection, httpMethod);
            // Without an override the connection keeps the platform defaults, including any the
            // application installed globally.
            if (connection instanceof HttpsURLConnection) {
                // Plain http connections skip this block, so the TLS fields have no effect on
                // them.
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                }
                if (hostnameVerifier != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                }
            }
        }
    }
}
