package ch.abacus.android.lib.viewmodel;

/**
 * Tests elements one by one, e.g. to find the first matching element of a list.
 */
public interface Visitor<T> {

    /**
     * @return true if the element matches, which ends the search
     */
    boolean visit(T element);
}
