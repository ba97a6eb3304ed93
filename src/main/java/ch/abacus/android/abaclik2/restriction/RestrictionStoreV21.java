/*
 * Reads restrictions from the system RestrictionsManager, each under the name of its
 * RestrictionType constant, for example "CAMERA_MODE". A missing or empty string counts as unset
 * and yields null, which makes callers fall back to the stored preference or skip applying
 * accounts.
 */
package ch.abacus.android.abaclik2.restriction;

import android.content.Context;
import android.content.RestrictionsManager;

import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAbaSkyEnvironment;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedAccounts;
import ch.abacus.android.abaclik2.restriction.dto.RestrictedCameraMode;

import com.google.common.base.Strings;
import com.google.gson.Gson;

public class RestrictionStoreV21 extends AbstractRestrictionStore {
    private Gson gson;
    private RestrictionsManager restrictions;

    public RestrictionStoreV21(Context context, Gson gson, AbaCliKPreferenceManager preferenceManager) {
        super(context, preferenceManager);
        this.gson = gson;
        // Each getter asks this manager again, so its values always reflect the current
        // restrictions, including after a change broadcast.
        restrictions = (RestrictionsManager)context.getSystemService(Context.RESTRICTIONS_SERVICE);
    }

    @Override
    public RestrictedAbaSkyEnvironment getAbaSkyEnvironment() {
        String value = restrictions.getApplicationRestrictions().getString(RestrictionType.ABASKY_ENVIRONMENT.id);
        return Strings.isNullOrEmpty(value) ? null : RestrictedAbaSkyEnvironment.fromId(value);
    }

    @Override
    public RestrictedAccounts getAccounts() {
        // The value is JSON that maps a tag to a list of accounts. The tag is "*" for every device
        // or a device's ANDROID_ID, matching how AbstractRestrictionProcessor reads it.
        String value = restrictions.getApplicationRestrictions().getString(RestrictionType.ACCOUNTS.id);
        return Strings.isNullOrEmpty(value) ? null : gson.fromJson(value, RestrictedAccounts.class);
    }

    @Override
    public RestrictedCameraMode getCameraMode() {
        String value = restrictions.getApplicationRestrictions().getString(RestrictionType.CAMERA_MODE.id);
        return Strings.isNullOrEmpty(value) ? null : RestrictedCameraMode.fromId(value);
    }
}
