/*
 * Handles broadcasts by their action. Boot completion and location provider changes are only
 * logged. The two app-specific cancel actions are handed to CancelNotificationService as queued
 * work that carries the same action string, so the service can tell which notifications to cancel.
 * Any other action is ignored.
 */
package ch.abacus.android.abaclik2.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import ch.abacus.android.abainbox.services.sync.CancelNotificationService;

public class AbaClikBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = AbaClikBroadcastReceiver.class.getName();

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Switching on a null String throws NullPointerException, so intents without an action
        // stop here.
        if (action == null) {
            return;
        }

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                Log.d(TAG, "Boot completed!");
                break;

            case LocationManager.PROVIDERS_CHANGED_ACTION:
                Log.d(TAG, "Provider changed!");
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Both provider states are read fresh on each broadcast and only logged; nothing
                // is stored.
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Log.d(TAG, String.format("GPS %s!", gpsEnabled ? "enabled" : "disabled"));
                boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                Log.d(TAG, String.format("Network %s!", networkEnabled ? "enabled" : "disabled"));

                break;

            case "ch.abacus.android.abaclik2.CANCEL_NEW_MESSAGES":
                Log.d(TAG, "Cancel new messages");
                cancelNotification(context, "ch.abacus.android.abaclik2.CANCEL_NEW_MESSAGES");
                break;

            case "ch.abacus.android.abaclik2.CANCEL_NEW_TASKS":
                Log.d(TAG, "Cancel new tasks");
                cancelNotification(context, "ch.abacus.android.abaclik2.CANCEL_NEW_TASKS");
                break;

            default:
                break;
        }
    }

    /**
     * Builds an explicit intent for the service with the given action and enqueues it.
     * JobIntentService expects every enqueue for one service class to use the same job id, hence
     * the fixed CancelNotificationService.JOB_ID.
     */
    private void cancelNotification(Context context, String action) {
        Intent cancelNotificationIntent = new Intent(context, CancelNotificationService.class);
        cancelNotificationIntent.setAction(action);

        JobIntentService.enqueueWork(context, CancelNotificationService.class, CancelNotificationService.JOB_ID, cancelNotificationIntent);
    }
}
