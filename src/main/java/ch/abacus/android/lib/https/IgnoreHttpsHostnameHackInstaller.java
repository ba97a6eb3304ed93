package ch.abacus.android.lib.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Counterpart of {@link IgnoreHttpsCertificateHackInstaller} for host names: installs a default hostname verifier
 * for {@link HttpsURLConnection}, and restores the previous one on uninstall. Like the certificate hack, the
 * installed verifier passes every check on to the platform's verifier, so host names are still verified.
 */
public class IgnoreHttpsHostnameHackInstaller {
	/**
	 * Captured at construction, so uninstall restores the default that existed when this installer
	 * was created.
	 */
	private final HostnameVerifier theirVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	private final HostnameVerifier ourVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return theirVerifier.verify(hostname, session);
		}
	};

	public void install() {
		HttpsURLConnection.setDefaultHostnameVerifier(ourVerifier);
	}

	public void uninstall() {
		HttpsURLConnection.setDefaultHostnameVerifier(theirVerifier);
	}
}
