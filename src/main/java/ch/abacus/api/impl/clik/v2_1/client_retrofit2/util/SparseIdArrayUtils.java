/*
 * Builds and reads SparseIdArray values, whose items are single id strings or two-element start
 * and end ranges. getIdRanges walks an ordered id list once, folding runs of consecutive numeric
 * ids into ranges through addRange and adding non-numeric ids singly. longIterator and
 * longIterable go the other way, turning each stored item into a long array of length one or two.
 */
package ch.abacus.api.impl.clik.v2_1.client_retrofit2.util;

import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.SparseIdArray;
import ch.abacus.openapi.util.OpenAPIUtils;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Das {@code SparseIdArray} wird als Strategie verwendet, um IDs zu definieren.
 * Wenn IDs in Sequenz stehen, werden Sie als Range (z.B. ["10", "12"]) verwaltet. Nicht sequentielle Ints werden als
 * einzelne Elemente ("15") hinzugefügt.<br><br><br>
 * Beispiel mit drei Einträgen:
 * <pre>
 	{
 		{"10","12"},
 		{"15","18"},
 		"H99" // einzelnes Element
    }
 * </pre>
 *
 */
public class SparseIdArrayUtils {

    /**
     * Keeps input order and merges only runs that are consecutive in that order. Example:
     * ["10","11","12","15","H99","16"] gives ["10","12"], "15", "H99", "16". A null id throws
     * NullPointerException.
     */
    public static SparseIdArray getIdRanges(final List<String> ids) {
        SparseIdArray sparseArray = new SparseIdArray();

        Long startId = null;
        Long endId = null;
        String previousId = null;

        for (String id : ids) {
            Objects.requireNonNull(id);
            Long idInt = null;
            try {
                idInt = Long.parseLong(id);
            } catch (NumberFormatException e) {
                // nicht numerische ID, wird einzeln hinzugefügt
            }
            // Only an id equal to its immediate predecessor is rejected; repeats further apart are
            // accepted.
            if (id.equals(previousId)) {
                throw new IllegalArgumentException("duplicate id in sequence");
            }
            // A non-null endId means a numeric run is open; after a non-numeric id both bounds are
            // null.
            if (endId != null) {
                if (idInt != null && idInt.longValue() == endId.longValue() + 1) {
                    endId = idInt;
                } else {
                    // since it is already the second step when the range should be assembled, we do not separate adjacent ranges (ie [10, 11] or [29, 30])
                    addRange(sparseArray, startId, endId);
                    if (idInt == null) {
                        // if we have to add the id here, we know that endId + 1 is not a valid id :)
                        sparseArray.add(id);
                        startId = null;
                    } else {
                        startId = idInt;
                    }
                    // endId follows startId, so it is null after a non-numeric id and no run stays
                    // open.
                    endId = startId;
                }
            } else {
                if (idInt == null) {
                    sparseArray.add(id);
                } else {
                    startId = idInt;
                    endId = startId;
                }
            }
            previousId = id;
        }
        // Closes the run still open after the last id.
        if (startId != null) {
            addRange(sparseArray, startId, endId);
        }

        return sparseArray;
    }

    /**
     * Two adjacent ids such as 10 and 11 stay one range here.
     */
    public static void addRange(SparseIdArray coll, Long startId, Long endId) {
        addRange(coll, startId, endId, false);
    }

    public static void add(SparseIdArray coll, String id) {
        coll.add(id);
    }

    /**
     * A single number is stored as its decimal string, because equal bounds take the single-id
     * branch of addRange.
     */
    public static void add(SparseIdArray coll, Long id) {
        addRange(coll, id, id);
    }

    /**
     * startId below endId gives a range, or two single ids for a pair like 10 and 11 when
     * separateAdjacent is set; otherwise only startId is added, so 12 and 10 yield just "12".
     */
    public static void addRange(SparseIdArray coll, Long startId, Long endId, boolean separateAdjacent) {
        if (startId < endId) {
            if (separateAdjacent && startId + 1 == endId) {
                coll.add(Long.toString(startId));
                coll.add(Long.toString(endId));
            } else {
                coll.add(new String[]{Long.toString(startId), Long.toString(endId)});
            }
        } else {
            coll.add(Long.toString(startId));
        }
    }

    /**
     * Accepts ranges stored as Java arrays or as Lists, plus scalar items; every value goes
     * through OpenAPIUtils.scalarToLong, and a range whose size is not two or a null item throws
     * IllegalArgumentException.
     */
    public static Iterator<long[]> longIterator(final SparseIdArray sparseArray) {
        return new Iterator<long[]>() {
            // Items are converted lazily, so a malformed item fails only when next reaches it.
            private Iterator<Object> arrayIterator = sparseArray.iterator();

            @Override
            public boolean hasNext() {
                return arrayIterator.hasNext();
            }

            @Override
            public long[] next() {
                final Object arrayRange = arrayIterator.next();

                if (arrayRange != null && arrayRange.getClass().isArray()) {

                    final int arrayLength = java.lang.reflect.Array.getLength(arrayRange);
                    if (arrayLength != 2) {
                        throw new IllegalArgumentException("Sparse array range is expected to contain two elements, but contains " + arrayLength);
                    }

                    final Object minId = Array.get(arrayRange, 0);
                    final Object maxId = Array.get(arrayRange, 1);

                    final long minIdLong = OpenAPIUtils.scalarToLong(minId);
                    final long maxIdLong = OpenAPIUtils.scalarToLong(maxId);

                    return new long[]{minIdLong, maxIdLong};

                } else if (arrayRange instanceof List) {

                    final List<?> range = (List<?>) arrayRange;
                    if (range.size() != 2) {
                        throw new IllegalArgumentException("Sparse array range is expected to contain two elements, but contains " + range.size());
                    }

                    final Object minId = range.get(0);
                    final Object maxId = range.get(1);

                    final long minIdLong = OpenAPIUtils.scalarToLong(minId);
                    final long maxIdLong = OpenAPIUtils.scalarToLong(maxId);

                    return new long[]{minIdLong, maxIdLong};

                } else if (arrayRange != null) {

                    final long id = OpenAPIUtils.scalarToLong(arrayRange);
                    return new long[]{id};

                } else {
                    throw new IllegalArgumentException("Sparse array item ist null");
                }
            }

            @Override
            public void remove() {
                // The iterator is read-only over the sparse array.
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Each iterator call starts a fresh pass over the same sparse array, so the result can be
     * looped over more than once.
     */
    public static Iterable<long[]> longIterable(final SparseIdArray sparseArray) {

        return new Iterable<long[]>() {

            @Override
            public Iterator<long[]> iterator() {
                return SparseIdArrayUtils.longIterator(sparseArray);
            }
        };
    }
}
