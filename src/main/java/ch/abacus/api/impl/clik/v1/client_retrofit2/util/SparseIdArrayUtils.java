package ch.abacus.api.impl.clik.v1.client_retrofit2.util;

import ch.abacus.api.gen.clik.v1.client.retrofit2.model.SparseIdArray;
import ch.abacus.openapi.util.OpenAPIUtils;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Utility functions for {@link SparseIdArray} array type.
 */
public class SparseIdArrayUtils {

	/**
	 * Collapse a sorted sequence of "long representable" values to identifier
	 * ranges. A new range is started if either not all items in the sequence are
	 * "long" values or there is a "gap" in the sequence (i.e. elements are not
	 * adjacent). IDs which cannot be parsed as longs are added without collapsing.
	 * Duplicates in the sequence are not allowed.
	 *
	 * @param inputIds the input array of numeric ids
	 * @return a sparse array of identifiers represented as ranges
	 */
	public static SparseIdArray getIdRanges(final List<String> inputIds) {
		// Input must be sorted for ranges to collapse. For example, ["1","2","3","5","x","7"]
		// gives [["1","3"],"5","x","7"].
		final SparseIdArray result = new SparseIdArray();

		Long first = null;
		Long current = null;
		Long test;
		String last = null;

		for (final String item : inputIds) {
			Objects.requireNonNull(item);

			test = null;
			try {
				test = Long.parseLong(item);
			} catch (final NumberFormatException ignored) {
			}

			// Only compares with the previous item, so duplicates are found only when adjacent, as
			// they are in sorted input.
			if (item.equals(last)) {
				throw new IllegalArgumentException("duplicate id in sequence");
			}

			// A non-numeric id or a gap closes the open range. A non-numeric id is then added on
			// its own, and a gap starts a new range at the new value.
			if (current != null && (test == null || test.longValue() != current.longValue() + 1)) {
				addRange(result, first, current);
				if (test == null) {
					add(result, item);
					first = current = null;
				} else
					first = current = test;
			} else if (current == null && test == null) {
				add(result, item);
			} else if (current == null) {
				first = current = test;
			} else {
				current = test;
			}

			last = item;
		}

		// first and current are always set and cleared together, so this flushes the last open
		// range.
		if (first != null) {
			addRange(result, first, current);
		}

		return result;
	}

	/* Helper method to add a range of long values to the internal list */
	public static void addRange(final SparseIdArray array,
			final Long first,
			final Long current) {
		// Adjacent pairs such as 4 and 5 are always written as the range ["4","5"].
		addRange(array, first, current, false);
	}

	/**
	 * Adds a single string id to the array.
	 *
	 * @param array the array to add to
	 * @param id an id represented as a string
	 */
	public static void add(final SparseIdArray array, final String id) {
		array.add(id);
	}

	/**
	 * Adds a single long value to the array.
	 *
	 * @param array the array to add to
	 * @param id the id to add
	 */
	public static void add(final SparseIdArray array, final Long id) {
		addRange(array, id, id, false);
	}

	/* Helper method to add a range of long values to the internal list */
	public static void addRange(final SparseIdArray array,
			final Long first,
			final Long current,
			// option to add a pair of adjacent elements as two single ids instead of a range
			final boolean allowDenseRanges) {
		// With first equal to current, only a single id is written; with first greater, only first
		// is written. Null bounds throw NullPointerException.
		if (first.longValue() < current.longValue()) {
			if (!allowDenseRanges || first.longValue() + 1 != current.longValue()) {
				array.add(new String[] {
						Long.toString(first.longValue()),
						Long.toString(current.longValue())
				});
			} else {
				array.add(Long.toString(first.longValue()));
				array.add(Long.toString(current.longValue()));
			}
		} else {
			array.add(Long.toString(first.longValue()));
		}
	}

	/**
	 * Creates an iterater which iterates over the id array's entries. All entries
	 * are returned as an array of long values. If the entry is represented as an
	 * array it is assumed to represent a range and the first and last element are
	 * returned. If the length of the array is not two an
	 * {@link IllegalArgumentException} is thrown.
	 *
	 * @return an iterator over all ranges represented by the array
	 */
	public static Iterator< long[] > longIterator( final SparseIdArray sparseArray ) {
		// Ranges, given as arrays or Lists, yield two-element arrays, and single ids yield
		// one-element arrays, so callers tell them apart by length. Null items throw. Removal is
		// unsupported.
		return new Iterator< long[] >() {
			private Iterator< Object > arrayIterator = sparseArray.iterator();
			public boolean hasNext() {
				return arrayIterator.hasNext();
			}
			public long[] next() {
				final Object item = arrayIterator.next();
				if ( item != null && item.getClass().isArray() ) {
					if ( Array.getLength( item ) != 2 ) {
						throw new IllegalArgumentException("Sparse array range is expected to contain two elements, but contains " + Array.getLength( item ) );
					}
					return new long[] { OpenAPIUtils.scalarToLong( Array.get(item, 0) ), OpenAPIUtils.scalarToLong( Array.get(item, 1) ) };
				} else if ( item instanceof List ) {
					final List< ? > range = (List< ? >)item;
					if ( range.size() != 2 ) {
						throw new IllegalArgumentException("Sparse array range is expected to contain two elements, but contains " + range.size() );
					}
					return new long[] { OpenAPIUtils.scalarToLong( range.get( 0 ) ), OpenAPIUtils.scalarToLong( range.get( 1 ) ) };
				} else {
					if ( item == null ) {
						throw new IllegalArgumentException("Sparse array item ist null");
					}
					return new long[] { OpenAPIUtils.scalarToLong( item ) };
				}
			}
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Creates an iterable which iterates over the id array's entries. All entries
	 * are returned as an array of long values. If the entry is represented as an
	 * array it is assumed to represent a range and the first and last element are
	 * returned. If the length of the array is not two an
	 * {@link IllegalArgumentException} is thrown.
	 *
	 * @return an iterable over all ranges represented by the array
	 */
	public static Iterable< long[] > longIterable( final SparseIdArray sparseArray ) {
		return new Iterable< long[] >() {
			// Each call creates a new iterator, so the iterable can be looped over more than once.
			public Iterator< long[] > iterator() {
				return longIterator( sparseArray );
			}
		};
	}
}
