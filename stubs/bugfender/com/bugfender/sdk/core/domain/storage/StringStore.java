/*
 * Stand-in for the Bugfender SDK's internal class com.bugfender.sdk.core.domain.storage.StringStore, which the served SDK
 * (com.bugfender.sdk:android:0.8.4) lacks. It has the constructor that com.bugfender.sdk.factory.ServiceFactory calls,
 * with plain local behaviour and no network access.
 */
package com.bugfender.sdk.core.domain.storage;

public interface StringStore<T> {

    /**
     * Returns the value stored under the key, or null.
     */
    T get(String key);

    void put(String key, T value);

}
