/*
 * Store with no restriction source: every getter returns null. As a result,
 * AbstractRestrictionStore's preference getters always fall back to the stored preferences, and a
 * processor reading this store finds no accounts to apply.
 */
package ch.abacus.android.abaclik2.restriction;

import android.content.Context;

import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAbaSkyEnvironment;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccounts;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedCameraMode;

public class RestrictionStoreV19 extends AbstractRestrictionStore {
    public RestrictionStoreV19(Context context, AbaCliKPreferenceManager preferenceManager) {
        super(context, preferenceManager);
    }

    @Override
    public RestrictedAbaSkyEnvironment getAbaSkyEnvironment() {
        return null;
    }

    @Override
    public RestrictedAccounts getAccounts() {
        return null;
    }

    @Override
    public RestrictedCameraMode getCameraMode() {
        return null;
    }
}
