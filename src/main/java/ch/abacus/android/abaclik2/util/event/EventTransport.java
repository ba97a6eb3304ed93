/*
 * Final step for analytics events: logs each parameter bundle and forwards it to Firebase
 * Analytics under the given event name.
 */
package ch.abacus.android.abaclik2.util.event;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EventTransport {
    private static final String TAG = EventTransport.class.getCanonicalName();

    @Inject
    FirebaseAnalytics analytics;


    public void uploadCustom(@NonNull Bundle params, @NonNull String event) {
        Log.i(TAG, params.toString());

        // Without an injected analytics instance, the event is only logged locally and not sent.
        if (analytics != null) {
            analytics.logEvent(event, params);
        }
    }
}
