/*
 * Source of restriction values. In the shown implementations, the plain getters return the
 * restricted value or null when none is set, and the ...Preference getters resolve a setting,
 * falling back to the stored preference.
 */
package ch.abacus.android.abaclik2.restriction;

import ch.abacus.android.abaclik2.restriction.dto.RestrictedAbaSkyEnvironment;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccounts;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedCameraMode;

public interface RestrictionStore {
    RestrictedAbaSkyEnvironment getAbaSkyEnvironment();

    String getAbaSkyEnvironmentPreference();

    RestrictedAccounts getAccounts();

    RestrictedCameraMode getCameraMode();

    boolean getCameraModePreference();
}
