/*
 * Converts string maps into Bundles and extracts the entries whose keys start with a prefix,
 * keeping those keys unchanged.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public class SyncBundleUtils {
    public static void putAll(Bundle bundle, Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
    }

    public static Bundle toBundle(Map<String, String> map) {
        // A null map gives a null Bundle, not an empty one, so callers must handle that case
        // themselves.
        if (map == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        putAll(bundle, map);
        return bundle;
    }

    public static Bundle getSubBundleByPrefix(Bundle bundle, String prefix) {
        Bundle subBundle = new Bundle();
        for (String k : bundle.keySet()) {
            if (k.startsWith(prefix)) {
                // Keys keep their prefix: with prefix "a.", keys "a.x" and "b.y" yield just "a.x".
                subBundle.putString(k, bundle.getString(k));
            }
        }

        return subBundle;
    }

    public static TreeMap<String, String> getSubStringMapByPrefix(Bundle bundle, String prefix) {
        TreeMap<String, String> mp = new TreeMap<>();
        for (String k : bundle.keySet()) {
            if (k.startsWith(prefix)) {
                mp.put(k, bundle.getString(k));
            }
        }

        return mp;
    }
}
