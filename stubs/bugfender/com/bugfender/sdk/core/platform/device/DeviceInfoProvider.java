/*
 * Stand-in for the Bugfender SDK's internal class com.bugfender.sdk.core.platform.device.DeviceInfoProvider, which the served SDK
 * (com.bugfender.sdk:android:0.8.4) lacks. It has the constructor that com.bugfender.sdk.factory.ServiceFactory calls,
 * with plain local behaviour and no network access.
 */
package com.bugfender.sdk.core.platform.device;

import android.content.Context;
import android.os.Build;

public class DeviceInfoProvider {

    private final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns the manufacturer and model of the device.
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

}
