package ch.abacus.android.lib.util;

import java.util.Comparator;

/**
 * Null-safe comparison helpers. A null value orders before any non-null value, and two nulls are equal.
 */
public class Objects {

    private Objects() {
    }

    public static boolean nullSafeEquals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static <T extends Comparable<? super T>> int nullSafeCompare(T a, T b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    public static <T> int nullSafeCompare(Comparator<? super T> comparator, T a, T b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return comparator.compare(a, b);
    }

    /**
     * Compares the {@code toString()} representations of both values.
     */
    public static int nullSafeStringRepresentationCompare(Object a, Object b) {
        return nullSafeCompare(a != null ? a.toString() : null, b != null ? b.toString() : null);
    }

}
