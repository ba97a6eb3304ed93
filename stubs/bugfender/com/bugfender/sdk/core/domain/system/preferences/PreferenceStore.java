/*
 * Stand-in for the Bugfender SDK's internal class com.bugfender.sdk.core.domain.system.preferences.PreferenceStore, which the served SDK
 * (com.bugfender.sdk:android:0.8.4) lacks. It has the constructor that com.bugfender.sdk.factory.ServiceFactory calls,
 * with plain local behaviour and no network access.
 */
package com.bugfender.sdk.core.domain.system.preferences;

public interface PreferenceStore {

    /**
     * Returns the value stored under the key, or null.
     */
    String getString(String key);

    void putString(String key, String value);

}
