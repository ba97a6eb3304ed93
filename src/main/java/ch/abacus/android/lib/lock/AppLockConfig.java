/*
 * Reads and writes the app-lock on/off preference through the injected preference manager, and
 * decides which activities the lock applies to. Every activity counts as sensitive except the lock
 * screen itself and the authentication flow.
 */
package ch.abacus.android.lib.lock;

import android.app.Activity;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppLockConfig {

    @Inject
    AbaCliKPreferenceManager preferenceManager;

    @Inject
    public AppLockConfig() {
    }

    public boolean isEnabled() {
        return preferenceManager.getBoolean(R.string.pref_key_app_lock);
    }

    public boolean isSensitive(Activity activity) {
        return !(activity instanceof AppLockActivity || activity instanceof AuthFlowActivity);
    }

    public void setEnabled(boolean enabled) {
        preferenceManager.putBoolean(R.string.pref_key_app_lock, enabled);
    }
}
