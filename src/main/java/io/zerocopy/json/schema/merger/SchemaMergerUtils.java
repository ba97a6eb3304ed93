/*
 * Static helpers that combine pairs of schema keyword values during a merge. A null argument means
 * the value is absent, so max, min, lcm and arrayIntersect return the other operand instead of
 * failing. Numbers are handled as BigDecimal or Integer, with Euclid's algorithm for gcd and lcm.
 * Collections and Jackson ArrayNodes are intersected or merged in first-seen order, and the array
 * helpers drop duplicates by JsonNode equality.
 */
package io.zerocopy.json.schema.merger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class SchemaMergerUtils {

    // ------------------------------------------------------------------------
    // Number helper methods
    // ------------------------------------------------------------------------

    public static BigDecimal scalarToBigInteger(final Object o) {
        // Numbers and non-numbers alike are parsed from toString, so Integer 42 becomes 42 and
        // Double 1.5 becomes 1.5; text that is not a number throws NumberFormatException.
        if (o == null) return null;
        else if (o instanceof BigDecimal) return (BigDecimal) o;
        else if (o instanceof Number) return new BigDecimal(o.toString());
        else return new BigDecimal(o.toString());
    }

    /**
     * Numbers become BigDecimal through their decimal string, so Integer, Long and Double inputs
     * all yield BigDecimal; non-numbers such as strings are returned unchanged.
     */
    public static Object scalar(final Object o) {
        if (o == null) return null;
        else if (o instanceof BigDecimal) return (BigDecimal) o;
        else if (o instanceof Number) return new BigDecimal(o.toString());
        else return o;
    }

    /**
     * Null-safe: two nulls are equal and a single null is not; otherwise JsonNode.equals decides.
     */
    public static boolean eq(final JsonNode obj1, final JsonNode obj2) {
        return Objects.equals(obj1, obj2);
    }

    /**
     * Null stands for no bound, so the other value wins, and two nulls give null.
     */
    public static BigDecimal max(final BigDecimal n1, final BigDecimal n2) {
        return n2 != null
                ? (n1 != null ? n1.max(n2)
                : n2)
                : n1;
    }

    public static BigDecimal min(final BigDecimal n1, final BigDecimal n2) {
        return n2 != null
                ? (n1 != null ? n1.min(n2)
                : n2)
                : n1;
    }

    /**
     * Euclid's algorithm on remainders: gcd(12, 18) steps 12,18 to 18,12 to 12,6 to 6,0 and
     * returns 6. The loop runs only while b is positive, so a b of zero returns a, and b must not
     * be null.
     */
    public static BigDecimal gcd(final BigDecimal n1, final BigDecimal n2) {
        BigDecimal a = n1, b = n2;
        while (b.compareTo(BigDecimal.ZERO) > 0) {
            final var temp = a;
            a = b;
            b = temp.divideAndRemainder(b)[1]; //modulo
        }
        return a;
    }

    /**
     * lcm = n1 * (n2 / gcd). For 4 and 6 the gcd is 2, 6 / 2 = 3 and 4 * 3 = 12; dividing before
     * multiplying keeps the intermediate value small.
     */
    public static BigDecimal lcm(final BigDecimal n1, final BigDecimal n2) {
        return n2 != null
                ? (n1 != null
                ? n1.multiply(n2.divide(gcd(n1, n2), 7))
                : n2)
                : n1;
    }

    /**
     * Integer forms of max and min, with the same rule that null means absent.
     */
    public static Integer max(final Integer n1, final Integer n2) {
        return n2 != null
                ? (n1 != null ? Integer.valueOf(Math.max(n1, n2))
                : n2)
                : n1;
    }

    public static Integer min(final Integer n1, final Integer n2) {
        return n2 != null
                ? (n1 != null ? Integer.valueOf(Math.min(n1, n2))
                : n2)
                : n1;
    }

    // ------------------------------------------------------------------------
    // Set Methods
    // ------------------------------------------------------------------------

    public static <T> T[] arrayIntersect(final T[] a1, final T[] a2) {
        // An absent array imposes no restriction, so the other one is returned as is.
        if (a2 == null) return a1;
        else if (a1 == null) return a2;
        else {
            final var c = collectionIntersect(Arrays.asList(a1), Arrays.asList(a2));
            // The result array gets a1's runtime component type and holds the shared elements in
            // a1's order, without duplicates.
            return c.toArray((T[]) Array.newInstance(a1.getClass().getComponentType(), c.size()));
        }
    }

    /**
     * The first non-null collection seeds the set, and each later one removes what it lacks; null
     * entries are skipped. For example, [1,2,3], null, [3,2] gives [2,3] in the first collection's
     * order. With no non-null input the set is empty.
     */
    public static <T> Set<T> collectionIntersect(final Collection<T>... cs) {
        final Set<T> s = new LinkedHashSet <> ();
        int i = 0;
        for (final Collection<T> c : cs) {
            if (c != null) {
                if (i++ == 0) s.addAll (c);
                else s.retainAll (c);
            }

        }
        return s;
    }

    /**
     * Appends el only if no equal element is found by a linear scan, and a null result is replaced
     * by a new array. The array passed in is changed and also returned, so callers must use the
     * return value.
     */
    public static ArrayNode arrayAddUnique(ArrayNode result, final JsonNode el) {
        if (result != null) {
            final var elIt = result.iterator();
            while (elIt.hasNext())
                if (eq(el, elIt.next()))
                    return result;
        } else
            result = JsonNodeFactory.instance.arrayNode(1);
        result.add(el);
        return result;
    }

    public static ArrayNode arrayMergeUnique(final ArrayNode a1, final ArrayNode a2) {
        // The result is null only when both inputs are null; otherwise it is a new array, so
        // neither input is changed.
        ArrayNode result = (a1 == null && a2 == null)
                ? null
                : JsonNodeFactory.instance.arrayNode();

        // a1's elements come first, then those of a2 that are new: [1,2,2] and [2,3] give [1,2,3].
        // Each add scans the result, so the cost grows with the square of the size.
        if (a1 != null) {
            final var elIt = a1.iterator();
            while (elIt.hasNext())
                result = arrayAddUnique(result, elIt.next());
        }
        if (a2 != null) {
            final var elIt = a2.iterator();
            while (elIt.hasNext())
                result = arrayAddUnique(result, elIt.next());
        }

        return result;
    }

    public static ArrayNode arrayIntersectUnique(final ArrayNode a1, final ArrayNode a2) {
        if (a1 == null && a2 == null) return null;
        // When one array is missing there is nothing to intersect with, so the result is a
        // deduplicated copy of the other array.
        ArrayNode result = JsonNodeFactory.instance.arrayNode();

        // Keeps each element of a1 that is found in a2, once and in a1's order: [1,2,2,3] and
        // [2,3,4] give [2,3].
        if (a1 != null && a2 != null) {
            final var elIt1 = a1.iterator();
            while (elIt1.hasNext()) {
                final var el = elIt1.next();
                final var elIt2 = a2.iterator();
                while (elIt2.hasNext())
                    if (eq(el, elIt2.next())) {
                        result = arrayAddUnique(result, el);
                        break;
                    }
            }
        } else result = arrayMergeUnique(result, a1 != null ? a1 : a2);

        return result;
    }

}
