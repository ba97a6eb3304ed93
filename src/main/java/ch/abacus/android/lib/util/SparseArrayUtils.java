package ch.abacus.android.lib.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Helpers for {@link SparseArray} and {@link SparseIntArray}.
 */
public class SparseArrayUtils {

    private SparseArrayUtils() {
    }

    /**
     * Returns the smallest key not lower than start that the array does not contain.
     */
    public static int getFreeKey(SparseArray<?> array, int start) {
        int key = start;
        while (array.indexOfKey(key) >= 0) {
            key++;
        }
        return key;
    }

    /**
     * Returns the smallest key not lower than start that the array does not contain.
     */
    public static int getFreeKey(SparseIntArray array, int start) {
        int key = start;
        while (array.indexOfKey(key) >= 0) {
            key++;
        }
        return key;
    }

    /**
     * Flattens the array into key/value pairs: {@code [key0, value0, key1, value1, ...]}.
     */
    public static int[] toIntArray(SparseIntArray array) {
        final int[] result = new int[array.size() * 2];
        for (int i = 0; i < array.size(); i++) {
            result[2 * i] = array.keyAt(i);
            result[2 * i + 1] = array.valueAt(i);
        }
        return result;
    }

    /**
     * Rebuilds an array flattened by {@link #toIntArray(SparseIntArray)}. Returns null for null.
     */
    public static SparseIntArray fromIntArray(int[] pairs) {
        if (pairs == null) {
            return null;
        }
        final SparseIntArray array = new SparseIntArray(pairs.length / 2);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            array.put(pairs[i], pairs[i + 1]);
        }
        return array;
    }

}
