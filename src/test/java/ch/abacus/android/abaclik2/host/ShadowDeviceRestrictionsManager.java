package ch.abacus.android.abaclik2.host;

import android.content.RestrictionsManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRestrictionsManager;

/**
 * Host stand-in: a device with no company-managed settings answers an empty bundle, where Robolectric
 * answers null until a test sets restrictions.
 */
@Implements(RestrictionsManager.class)
public class ShadowDeviceRestrictionsManager extends ShadowRestrictionsManager {

    @Implementation
    @Override
    protected Bundle getApplicationRestrictions() {
        final Bundle restrictions = super.getApplicationRestrictions();
        return restrictions != null ? restrictions : new Bundle();
    }
}
