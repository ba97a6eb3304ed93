/*
 * Applies the managed app restrictions from a RestrictionStore as soon as the processor is
 * constructed, and again each time the system broadcasts that they changed.
 */
package ch.abacus.android.abaclik2.restriction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.restriction.dto.Restrictions;
import ch.abacus.android.abaclik2.restriction.mapper.RestrictedAccountMapper;

public class RestrictionProcessorV21 extends AbstractRestrictionProcessor {
    public RestrictionProcessorV21(AbaCliKAccountManager accountManager, Context context, RestrictedAccountMapper restrictedAccountMapper, RestrictionStore restrictionStore) {
        super(accountManager, context, restrictedAccountMapper);
        // Gathers all three restriction values into one Restrictions object. apply reads only the
        // accounts from it, and it returns at once when the store reports no accounts.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Restrictions data = new Restrictions();
                data.abaSkyEnvironment = restrictionStore.getAbaSkyEnvironment();
                data.accounts = restrictionStore.getAccounts();
                data.cameraMode = restrictionStore.getCameraMode();
                apply(data);
            }
        };
        // Runs once here so that restrictions already set at startup are applied without waiting
        // for a change broadcast.
        runnable.run();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runnable.run();
            }
        }, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
    }
}
