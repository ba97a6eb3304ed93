package ch.abacus.android.lib.util;

import com.google.common.base.Predicate;

import java.util.NoSuchElementException;

/**
 * Coalescing helpers: the first value that is non-null, or that satisfies a condition.
 */
public class Objects2 {

    private Objects2() {
    }

    /**
     * Returns the first non-null value, or null if all are null.
     */
    @SafeVarargs
    public static <T> T coalesce(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns the first non-null value satisfying the condition, or null if there is none.
     */
    public static <T> T coalesceConditionally(Predicate<? super T> condition, Iterable<? extends T> values) {
        for (T value : values) {
            if (value != null && condition.apply(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns the first non-null value satisfying the condition.
     *
     * @throws NoSuchElementException if there is none
     */
    public static <T> T coalesceConditionallyOrThrow(Predicate<? super T> condition, Iterable<? extends T> values)
            throws NoSuchElementException {
        final T value = coalesceConditionally(condition, values);
        if (value == null) {
            throw new NoSuchElementException("No value satisfies the condition");
        }
        return value;
    }

}
