/*
 * Stand-in for the Bugfender SDK's internal class com.bugfender.sdk.core.platform.NetworkMonitor, which the served SDK
 * (com.bugfender.sdk:android:0.8.4) lacks. It has the constructor that com.bugfender.sdk.factory.ServiceFactory calls,
 * with plain local behaviour and no network access.
 */
package com.bugfender.sdk.core.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bugfender.sdk.core.domain.system.network.NetworkClient;

public class NetworkMonitor implements NetworkClient {

    private final Context context;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    @Override
    public boolean isConnected() {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

}
