/*
 * Shadows ContentResolver with sync status listeners kept in a static list behind its own lock.
 * addStatusChangeListener returns the observer itself as the handle that
 * removeStatusChangeListener takes back. requestSync lets Robolectric's shadow record the request,
 * then tells each registered observer SYNC_OBSERVER_TYPE_PENDING; the mask is ignored, so every
 * listener hears every request.
 */
package ch.abacus.android.abaclik2.host;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in: Robolectric's ContentResolver has no sync status listeners (the device's sync manager
 * service). This adds them to Robolectric's own shadow and tells them when a sync is requested.
 */
@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver {

    /**
     * Static because the shadowed methods are static; it is shared by all resolvers.
     */
    private static final List<SyncStatusObserver> observers = new ArrayList<>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        synchronized (observers) {
            observers.add(callback);
        }
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        synchronized (observers) {
            observers.remove(handle);
        }
    }

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        // The parent still records the request, so its own sync bookkeeping keeps working.
        ShadowContentResolver.requestSync(account, authority, extras);
        final List<SyncStatusObserver> current;
        synchronized (observers) {
            // A copy taken under the lock lets observers be called outside it, and lets them add
            // or remove listeners from onStatusChanged without disturbing the loop.
            current = new ArrayList<>(observers);
        }
        for (SyncStatusObserver observer : current) {
            observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
        }
    }
}
