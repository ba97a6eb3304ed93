/*
 * Compares a source collection against a target and sorts the differences into three buckets.
 * Sameness is decided only by the identity comparator. An optional second comparator pairs source
 * and target items that it treats as the same entry but whose identity comparison differs; these
 * pairs become conflicts. Items in a conflict pair are taken out of extra and missing, so each
 * difference is reported once.
 */
package ch.abacus.android.persistence;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Diff<T> {

    /**
     * For example, take source {A1, B} and target {A2, C}, where A1 and A2 match under the
     * conflict comparator but not under the identity comparator. The result is conflicting
     * {A1→A2}, extra {A1, B} minus the target minus the conflict keys = {B}, and missing {A2, C}
     * minus the source minus the conflict values = {C}.
     */
    public static <T> Diff<T> create(Collection<T> source, Collection<T> target, Comparator<T> hashCodeComparator, Comparator<T> conflictComparator) {
        Diff<T> result = new Diff<T>(hashCodeComparator);

        if (conflictComparator != null) {
            for (T t1 : source) {
                for (T t2 : target) {
                    if (conflictComparator.compare(t1, t2) == 0 && hashCodeComparator.compare(t1, t2) != 0) {
                        result.conflicting.put(t1, t2);
                        // Only the first matching target item is paired with each source item.
                        break;
                    }
                }
            }
        }
        result.extra.addAll(source);
        for (T t : target) {
            result.extra.remove(t);
        }
        result.extra.removeAll(result.conflicting.keySet());
        result.missing.addAll(target);
        for (T t : source) {
            result.missing.remove(t);
        }
        for (T t : result.conflicting.values()) {
            result.missing.remove(t);
        }
        return result;
    }

    /**
     * The target is walked once for every source item, so both iterables must allow repeated
     * iteration.
     */
    public static <T> Diff<T> create(Iterable<T> source, Iterable<T> target, Comparator<T> hashCodeComparator, Comparator<T> conflictComparator) {
        Diff<T> result = new Diff<T>(hashCodeComparator);

        if (conflictComparator != null) {
            for (T t1 : source) {
                for (T t2 : target) {
                    if (conflictComparator.compare(t1, t2) == 0 && hashCodeComparator.compare(t1, t2) != 0) {
                        result.conflicting.put(t1, t2);
                        break;
                    }
                }
            }
        }
        for (T t : source) {
            result.extra.add(t);
        }
        for (T t : target) {
            result.extra.remove(t);
        }
        result.extra.removeAll(result.conflicting.keySet());
        for (T t : target) {
            result.missing.add(t);
        }
        for (T t : source) {
            result.missing.remove(t);
        }
        result.missing.removeAll(result.conflicting.values());
        return result;
    }

    // Objects that are conflicting
    public final Map<T, T> conflicting;

    // Objects that are present, but which should not be.
    public final Set<T> extra;

    // Objects which should be present but are not.
    public final Set<T> missing;

    /**
     * All three structures sort and compare by this comparator. Two items that compare as 0 count
     * as one, and a later put with an equal key replaces the earlier pair.
     */
    public Diff(Comparator<T> comparator) {
        this.conflicting = new TreeMap<T, T>(comparator);
        this.extra = new TreeSet<T>(comparator);
        this.missing = new TreeSet<T>(comparator);
    }

    public boolean isEmpty() {
        return this.conflicting.isEmpty() && this.extra.isEmpty() && this.missing.isEmpty();
    }
}
