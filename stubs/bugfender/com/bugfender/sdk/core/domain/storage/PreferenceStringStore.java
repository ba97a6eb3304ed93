/*
 * Stand-in for the Bugfender SDK's internal class com.bugfender.sdk.core.domain.storage.PreferenceStringStore, which the served SDK
 * (com.bugfender.sdk:android:0.8.4) lacks. It has the constructor that com.bugfender.sdk.factory.ServiceFactory calls,
 * with plain local behaviour and no network access.
 */
package com.bugfender.sdk.core.domain.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStringStore implements StringStore<String> {

    private final SharedPreferences preferences;

    public PreferenceStringStore(Context context) {
        this.preferences = context.getSharedPreferences("bugfender.strings", Context.MODE_PRIVATE);
    }

    @Override
    public String get(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

}
