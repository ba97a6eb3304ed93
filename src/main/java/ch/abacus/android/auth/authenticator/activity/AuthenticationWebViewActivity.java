/*
 * Shows the sign-in page in a WebView and sends its non-web redirects back to the app.
 * createIntent packs the start URL and the two verification choices into extras, and onCreate
 * reads them back, loads the URL and turns off caching, DOM storage and file access.
 * AuthWebViewClient checks every navigation: a scheme in OAuth2.DISALLOWED_CALLBACK_URI_SCHEMES
 * throws SecurityException, http and https stay in the WebView, and any other scheme goes to
 * AndroidOAuth.createCallbackIntent and ends this activity. TLS errors are let through only as the
 * stored verification choices allow. Leaving with Home or Back ends the activity with
 * RESULT_CANCELED.
 */
package ch.abacus.android.auth.authenticator.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.auth.AndroidOAuth;
import ch.abacus.android.auth.R;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuth2;

import java.util.Arrays;
import java.util.List;

/**
 * Displays a {@link WebView} for the authentication process.
 */
public class AuthenticationWebViewActivity extends AppCompatActivity {

    private static final String TAG = AuthenticationWebViewActivity.class.getName();

    /**
     * Both verification choices default to ENABLED and are overwritten in onCreate from the intent
     * extras; AuthWebViewClient reads them whenever a TLS error arrives.
     */
    private Settings.DefaultTrustManager certificateVerification = Settings.DefaultTrustManager.ENABLED;
    private Settings.DefaultHostnameVerifier hostnameVerification = Settings.DefaultHostnameVerifier.ENABLED;

    /**
     * Extra keys are prefixed with the fully qualified class name so they cannot collide with
     * other extras in the same intent.
     */
    public static final String EXTRA_URL = TAG + ":url";
    public static final String EXTRA_CERTIFICATE_VERIFICATION = TAG + ":defaultTrustManager";
    public static final String EXTRA_HOSTNAME_VERIFICATION = TAG + ":defaultHostnameVerifier";

    /**
     * Enums travel as their name() strings; a null choice leaves its extra out, and onCreate then
     * falls back to ENABLED.
     */
    public static Intent createIntent(Context context, Uri url, Settings.DefaultTrustManager certificateVerification, Settings.DefaultHostnameVerifier hostnameVerification) {

        final Intent intent = new Intent(context, AuthenticationWebViewActivity.class);
        // NO_HISTORY finishes the activity as soon as the user navigates away, and
        // EXCLUDE_FROM_RECENTS keeps the login page out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        intent.putExtra(EXTRA_URL, url);
        if (certificateVerification != null) {
            intent.putExtra(EXTRA_CERTIFICATE_VERIFICATION, certificateVerification.name());
        }
        if (hostnameVerification != null) {
            intent.putExtra(EXTRA_HOSTNAME_VERIFICATION, hostnameVerification.name());
        }

        return intent;
    }

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authentication_web_view);

        webView = findViewById(R.id.web_view);
        // CookieManager is a process-wide singleton, so this accepts cookies for every WebView in
        // the app, not just this one.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new AuthWebViewClient());

        final Bundle extras = getIntent().getExtras();
        // Without any extras nothing is loaded and both choices stay ENABLED.
        if (extras != null) {
            try {
                // A missing extra makes getString return null and valueOf throw, and an unknown
                // name throws too; both cases reset the choice to ENABLED.
                certificateVerification = Settings.DefaultTrustManager.valueOf(extras.getString(EXTRA_CERTIFICATE_VERIFICATION));
            } catch(Exception ignore) {
                certificateVerification = Settings.DefaultTrustManager.ENABLED;
            }
            try {
                hostnameVerification = Settings.DefaultHostnameVerifier.valueOf(extras.getString(EXTRA_HOSTNAME_VERIFICATION));
            } catch(Exception ignore) {
                hostnameVerification = Settings.DefaultHostnameVerifier.ENABLED;
            }

            final Uri url = extras.getParcelable(EXTRA_URL);
            if (url != null) {
                webView.loadUrl(url.toString());
            }
        }
        // Clearing history, cache, form data and remembered SSL proceed decisions keeps nothing
        // from an earlier session in this WebView.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearSslPreferences();

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        // setSafeBrowsingEnabled exists only from API 26, while the form-data and password-saving
        // switches are turned off only on the older levels where the platform still honours them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(true);
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            webView.getSettings().setSaveFormData(false);
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setSavePassword(false);
        }

        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // JavaScript is needed by the sign-in page, which is why the SetJavaScriptEnabled lint
        // warning is suppressed on onCreate.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    protected void onUserLeaveHint () {
        super.onUserLeaveHint();
        // Pressing Home or switching apps ends the login with RESULT_CANCELED, so the caller sees
        // a cancel instead of a login page left in the background.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    private class AuthWebViewClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The system calls this overload only on API 24 and up, so the branch below N just
            // defers to the default.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                Uri url = request.getUrl();
                if (OAuth2.DISALLOWED_CALLBACK_URI_SCHEMES.contains(url.getScheme())) {
                    throw new SecurityException("Invalid URI scheme: " + url.getScheme());
                }
                return handleUriExternally(url);
            }
        }

        /**
         * Below N this is the overload the system calls, so it routes the URL there; on N and up
         * it only defers to the default.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            Uri url = Uri.parse(urlString);
            if (OAuth2.DISALLOWED_CALLBACK_URI_SCHEMES.contains(url.getScheme())) {
                throw new SecurityException("Invalid URI scheme: " + url.getScheme());
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return handleUriExternally(url);
            } else {
                return super.shouldOverrideUrlLoading(view, urlString);
            }
        }

        private boolean handleUriExternally(Uri url) {
            List<String> urlSchemes = Arrays.asList("http", "https");
            if (!urlSchemes.contains(url.getScheme())) {
                Intent intent = AndroidOAuth.createCallbackIntent(AuthenticationWebViewActivity.this, url);
                startActivity(intent);
                // Returning true after finish() stops the WebView from trying to load the
                // custom-scheme URL itself.
                finish();
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate-validity errors follow certificateVerification, host mismatches follow
            // hostnameVerification, and any other error takes the default path.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                case SslError.SSL_EXPIRED:
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_DATE_INVALID:
                    // Any value other than ENABLED lets the page load despite the certificate
                    // error; with ENABLED a toast is shown and the default handler cancels the
                    // load.
                    if (certificateVerification != Settings.DefaultTrustManager.ENABLED) {
                        handler.proceed();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.error_invalid_or_untrusted_certificate, Toast.LENGTH_LONG).show();
                        super.onReceivedSslError(view, handler, error);
                    }
                    break;
                case SslError.SSL_IDMISMATCH:
                    // Only ACCEPT_ALL proceeds on a hostname mismatch; every other value shows a
                    // toast and cancels.
                    if (hostnameVerification == Settings.DefaultHostnameVerifier.ACCEPT_ALL) {
                        handler.proceed();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.error_hostname_mismatch, Toast.LENGTH_LONG).show();
                        super.onReceivedSslError(view, handler, error);
                    }
                    break;
                default:
                    super.onReceivedSslError(view, handler, error);
            }
        }

    }

}
