/*
 * Stand-in for the Bugfender SDK's internal class com.bugfender.sdk.core.platform.PreferenceWriter, which the served SDK
 * (com.bugfender.sdk:android:0.8.4) lacks. It has the constructor that com.bugfender.sdk.factory.ServiceFactory calls,
 * with plain local behaviour and no network access.
 */
package com.bugfender.sdk.core.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.bugfender.sdk.core.domain.system.preferences.PreferenceStore;
import com.bugfender.sdk.core.platform.device.DeviceInfoProvider;

public class PreferenceWriter implements PreferenceStore {

    private final Context context;
    private final DeviceInfoProvider deviceInfoProvider;
    private final SharedPreferences sharedPreferences;

    public PreferenceWriter(Context context, DeviceInfoProvider deviceInfoProvider, SharedPreferences sharedPreferences) {
        this.context = context;
        this.deviceInfoProvider = deviceInfoProvider;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

}
