/*
 * Configures an OkHttp client builder from client settings before a Retrofit client is built from
 * it. A null settings object is replaced by a freshly constructed one, and each timeout is applied
 * only where it is set. When the settings ask for it, a TLS socket factory built around
 * IgnoreHttpsCertificateHack and a custom hostname verifier are installed. Redirects are then
 * switched off, and an interceptor is added that checks the request scheme and sets the
 * User-Agent. The caller's interceptors come last, in list order.
 */
package ch.abacus.api.common.retrofit2;

import ch.abacus.android.lib.https.IgnoreHttpsCertificateHack;
import ch.abacus.auth.client.Settings;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Applies client {@link Settings} to the OkHttp builder of a generated Retrofit client.
 */
public class OkHttpConfig {

    /**
     * Sets timeouts (milliseconds; null keeps the OkHttp default), TLS checks, redirect handling and
     * an interceptor that enforces https and sets the User-Agent. The given interceptors are added
     * after that one, in list order; null adds none.
     */
    public static void setHttpClientConfiguration(OkHttpClient.Builder clientBuilder, Settings settings, List<Interceptor> interceptors) {
        // With no settings, the fields of a new Settings object decide every step below.
        if (settings == null) {
            settings = new Settings();
        }
        // For example, a readTimeout of 30000 gives a 30-second read timeout.
        Integer readTimeout = settings.readTimeout;
        if (readTimeout != null) {
            clientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        Integer writeTimeout = settings.writeTimeout;
        if (writeTimeout != null) {
            clientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        }
        Integer connectTimeout = settings.connectTimeout;
        if (connectTimeout != null) {
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }

        if (settings.defaultTrustManager == Settings.DefaultTrustManager.ACCEPT_ALL) {
            X509TrustManager trustManager = new IgnoreHttpsCertificateHack();
            try {
                // The TLS context gets no key managers and the single trust manager, and that same
                // trust manager is passed to sslSocketFactory along with the factory built from
                // it.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
                clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            } catch (GeneralSecurityException e) {
                // A failure from getInstance or init is rethrown unchecked, so the method fails
                // rather than returning with the builder's default TLS setup.
                throw new IllegalStateException(e);
            }
        }
        if (settings.defaultHostnameVerifier == Settings.DefaultHostnameVerifier.ACCEPT_ALL) {
            clientBuilder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
        }

        // Redirect responses are handed to the caller rather than followed, for http and https
        // alike.
        clientBuilder.followRedirects(false);
        clientBuilder.followSslRedirects(false);

        // The interceptor reads this copy, so later changes to the caller's settings have no
        // effect on the client.
        final Settings clientSettings = settings.clone();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (clientSettings.enforceSsl && !request.isHttps()) {
                    throw new IOException("SSL is required, current scheme is: " + request.url().scheme());
                }
                if (clientSettings.userAgent != null) {
                    // header() replaces any User-Agent already on the request rather than adding a
                    // second one.
                    request = request.newBuilder().header("User-Agent", clientSettings.userAgent).build();
                }
                return chain.proceed(request);
            }
        });

        // Each given interceptor runs after the built-in one, so it sees a request that has
        // already been checked and carries the User-Agent.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }
    }
}
