/*
 * X509 trust manager that hands every check to the platform's default X509 trust manager, looked
 * up once per instance. Certificate failures are rethrown unchanged, through a generic helper that
 * lets the checked CertificateException leave methods declared without a throws clause.
 */
package ch.abacus.android.lib.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class IgnoreHttpsCertificateHack implements X509TrustManager {

	/**
	 * Taken from a factory initialised with a null KeyStore, which selects the platform's default
	 * trusted certificates. The first X509 manager found is used, and construction fails with
	 * IllegalStateException if there is none.
	 */
	private final X509TrustManager platformTrustManager = platformTrustManager();

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		try {
			platformTrustManager.checkClientTrusted(chain, authType);
		} catch (CertificateException e) {
			IgnoreHttpsCertificateHack.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
		try {
			platformTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			IgnoreHttpsCertificateHack.<RuntimeException>rethrow(e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformTrustManager.getAcceptedIssuers();
	}

	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers())
				if (trustManager instanceof X509TrustManager)
					return (X509TrustManager) trustManager;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("no X509TrustManager available");
	}

	/**
	 * The cast to E is erased at runtime, so the original exception object is thrown as is.
	 * Because the callers set E to RuntimeException, the compiler requires no declaration.
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Exception> void rethrow(Exception e) throws E {
		throw (E) e;
	}
}
