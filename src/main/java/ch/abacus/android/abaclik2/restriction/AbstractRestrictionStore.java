/*
 * Resolves each setting by preferring a restriction over the stored preference: each ...Preference
 * method asks the subclass getter and reads the preference manager only when that getter returns
 * null. For example, with RestrictionStoreV19, whose getters always return null,
 * getCameraModePreference returns the stored boolean for pref_key_use_external_camera_app. When a
 * camera mode restriction is set, its toPreference() result is returned instead.
 */
package ch.abacus.android.abaclik2.restriction;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAbaSkyEnvironment;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedCameraMode;

/**
 * Data store for all restrictions in the app. Where no restriction is set,
 * the preference manager is used.
 */
public abstract class AbstractRestrictionStore implements RestrictionStore {
    private Context context;
    private AbaCliKPreferenceManager preferenceManager;

    public AbstractRestrictionStore(Context context, AbaCliKPreferenceManager preferenceManager) {
        this.context = context;
        this.preferenceManager = preferenceManager;
    }

    @Override
    public String getAbaSkyEnvironmentPreference() {
        RestrictedAbaSkyEnvironment abaSkyEnvironment = getAbaSkyEnvironment();
        return abaSkyEnvironment == null ? preferenceManager.getString(R.string.pref_key_abasky_environment) : abaSkyEnvironment.toPreference(context);
    }

    @Override
    public boolean getCameraModePreference() {
        RestrictedCameraMode cameraMode = getCameraMode();
        return cameraMode == null ? preferenceManager.getBoolean(R.string.pref_key_use_external_camera_app) : cameraMode.toPreference();
    }
}
