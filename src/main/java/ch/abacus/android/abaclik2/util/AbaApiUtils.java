package ch.abacus.android.abaclik2.util;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilities for communicating with the backend API.
 */
public class AbaApiUtils {

    /**
     * Returns all HTTP headers that need to be added when sending a request to the backend APIs.
     *
     * @return a map with the HTTP headers to be sent with each request against the backend APIs.
     */
    public static Map<String, String> getAbacusHeaders() {
        // A new map on every call, so callers may add or change headers.
        Map<String, String> headers = new HashMap<>();

        headers.put("X-Abacus-Info-Product", "AbaClik2/2.12.2-141-141");

        // For example "Android/SDK-28" on API level 28.
        String platform = "Android/SDK-" + Build.VERSION.SDK_INT;
        headers.put("X-Abacus-Info-Platform", platform);
        // Sent with an empty value.
        headers.put("X-Abacus-Info-License", "");

        return headers;
    }

}
