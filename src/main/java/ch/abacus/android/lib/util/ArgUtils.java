package ch.abacus.android.lib.util;

import java.lang.reflect.Array;

/**
 * Helpers for methods taking a first argument plus varargs.
 */
public class ArgUtils {

    private ArgUtils() {
    }

    /**
     * Returns a new array of the component type holding the first value followed by the others.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] concat(Class<T> type, T first, T[] others) {
        final int otherCount = others != null ? others.length : 0;
        final T[] result = (T[]) Array.newInstance(type, 1 + otherCount);
        result[0] = first;
        if (otherCount > 0) {
            System.arraycopy(others, 0, result, 1, otherCount);
        }
        return result;
    }

}
