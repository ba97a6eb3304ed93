/*
 * Switches the process-wide default socket factory of HttpsURLConnection to one built on
 * IgnoreHttpsCertificateHack, and back again. The default in place when the installer is
 * constructed is captured so that uninstall can restore it. install builds its factory only once,
 * under the instance lock, and reuses it on later calls.
 */
package ch.abacus.android.lib.https;

import com.google.common.base.Throwables;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class IgnoreHttpsCertificateHackInstaller {
	private final SSLSocketFactory theirFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	private SSLSocketFactory ourFactory;

	public void install() {
		synchronized (this) {
			if (ourFactory == null) {
				try {
					SSLContext context = SSLContext.getInstance("TLS");
					TrustManager[] trustManagers = {new IgnoreHttpsCertificateHack()};
					context.init(null, trustManagers, null);
					ourFactory = context.getSocketFactory();
				} catch (GeneralSecurityException e) {
					Throwables.propagate(e);
				}
			}
			HttpsURLConnection.setDefaultSSLSocketFactory(ourFactory);
		}
	}

	public void uninstall() {
		HttpsURLConnection.setDefaultSSLSocketFactory(theirFactory);
	}
}
