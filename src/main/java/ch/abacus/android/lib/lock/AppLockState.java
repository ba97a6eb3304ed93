/*
 * Tracks whether the app is currently locked, using elapsed-realtime timestamps in milliseconds
 * that are recorded by the pause, unlock and suppression calls. The constructor starts locked when
 * the lock is enabled. onResume reads the injected field rather than the constructor argument, and
 * the durations are five seconds for a short pause or recent unlock and one minute for
 * suppression.
 */
package ch.abacus.android.lib.lock;

import android.os.SystemClock;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppLockState {

    private static final long SHORT_PAUSE_DURATION = 5000;
    private static final long TEMPORARY_SUPPRESSION_DURATION = 60000;

    private boolean locked;
    private Long pausedAt;
    private Long suppressedUntil;
    private Long unlockedAt;

    @Inject
    AppLockConfig appLockConfig;

    @Inject
    public AppLockState(AppLockConfig appLockConfig) {
        locked = appLockConfig.isEnabled();
    }

    public boolean isLocked() {
        return locked;
    }

    public void onPause() {
        pausedAt = SystemClock.elapsedRealtime();
    }

    public void onResume() {
        long now = SystemClock.elapsedRealtime();
        // relock unless suppressed, only briefly paused or just unlocked
        if (suppressedUntil == null || now >= suppressedUntil) {
            // Example: paused at 10000 ms and resumed at 13000 ms counts as a short pause, so the
            // previous locked value stays. Resumed at 16000 ms, with no recent unlock, locked is
            // read again from isEnabled.
            boolean shortPause = pausedAt != null && now - pausedAt < SHORT_PAUSE_DURATION;
            boolean shortlyAfterUnlock = unlockedAt != null && now - unlockedAt < SHORT_PAUSE_DURATION;
            if (!shortPause && !shortlyAfterUnlock) {
                locked = appLockConfig.isEnabled();
            }
        }
    }

    public void onUnlock() {
        locked = false;
        unlockedAt = SystemClock.elapsedRealtime();
    }

    public void suppressTemporarily() {
        suppressedUntil = SystemClock.elapsedRealtime() + TEMPORARY_SUPPRESSION_DURATION;
    }
}
