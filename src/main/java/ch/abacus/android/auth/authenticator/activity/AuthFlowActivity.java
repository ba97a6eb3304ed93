package ch.abacus.android.auth.authenticator.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import ch.abacus.android.auth.AndroidOAuth;
import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;

/**
 * Receives the authorization server's redirect to the app's callback URI (for example
 * ch.abaclik://redirect/oauthcb?code=...&amp;state=...), completes the sign-in in the background and
 * starts the activity that began it with the outcome. It shows no content of its own.
 */
public class AuthFlowActivity extends Activity {

    private static final String TAG = AuthFlowActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A re-created instance has already handed its redirect on.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        final Intent intent = getIntent();
        final Uri callbackUri = intent != null ? intent.getData() : null;
        if (callbackUri == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            finish();
            return;
        }
        try {
            if (!AndroidOAuth.isValidCallbackUri(this, callbackUri)) {
                Log.w(TAG, "callback URI not registered: " + callbackUri);
                finish();
                return;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "invalid callback URI: " + callbackUri, e);
            finish();
            return;
        }

        final AndroidAuthenticator authenticator = new AndroidAuthenticator(getApplicationContext(), null);
        // The token request must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent result = authenticator.completeAuthorizationCodeFlow(callbackUri);
                authenticator.destroy();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            getApplicationContext().startActivity(result);
                        } else {
                            Toast.makeText(getApplicationContext(), AndroidOAuth.createShortErrorMessage(getApplicationContext(),
                                    new ErrorInfo(AuthErrorType.INVALID_AUTH_STATE, null, null, null)), Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                });
            }
        }, TAG).start();
    }
}
