/*
 * Stand-in for the Bugfender SDK's internal class com.bugfender.sdk.core.domain.logging.logs.LogBufferConfig, which the served SDK
 * (com.bugfender.sdk:android:0.8.4) lacks. It has the constructor that com.bugfender.sdk.factory.ServiceFactory calls,
 * with plain local behaviour and no network access.
 */
package com.bugfender.sdk.core.domain.logging.logs;

public class LogBufferConfig {

    public LogBufferConfig() {
    }

}
