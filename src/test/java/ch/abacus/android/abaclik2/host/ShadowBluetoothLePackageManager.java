package ch.abacus.android.abaclik2.host;

import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Host stand-in: a device with Bluetooth LE from its start (the app checks the feature when it starts),
 * where Robolectric's device has none until a test sets it. For tests that scan beacons
 * (per test: {@code @Config(shadows = ShadowBluetoothLePackageManager.class)}).
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowBluetoothLePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected boolean hasSystemFeature(String name) {
        return PackageManager.FEATURE_BLUETOOTH_LE.equals(name) || super.hasSystemFeature(name);
    }
}
