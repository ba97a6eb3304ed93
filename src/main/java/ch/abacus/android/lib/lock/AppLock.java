package ch.abacus.android.lib.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * Locks the app with the device credentials (PIN, pattern, password) through {@link AppLockActivity}. Registered as
 * activity lifecycle callback of the application: whenever a sensitive activity is resumed while the app is locked,
 * the lock screen is started on top of it. Pauses and resumes of sensitive activities are reported to the
 * {@link AppLockState}, which decides when to lock again.
 */
public class AppLock implements Application.ActivityLifecycleCallbacks {

    private final AppLockConfig appLockConfig;

    private final AppLockState appLockState;

    public AppLock(AppLockConfig appLockConfig, AppLockState appLockState) {
        this.appLockConfig = appLockConfig;
        this.appLockState = appLockState;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (appLockConfig.isSensitive(activity)) {
            appLockState.onResume();
            if (appLockState.isLocked()) {
                activity.startActivity(new Intent(activity, AppLockActivity.class));
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (appLockConfig.isSensitive(activity)) {
            appLockState.onPause();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
