/*
 * Compares, prints and copies Android Bundles, descending into nested Bundles when comparing and
 * printing.
 */
package ch.abacus.android.lib.util.android;

import android.os.Build;
import android.os.Bundle;

import ch.abacus.android.lib.util.StringUtils;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class BundleUtils {
	/**
	 * Compares two {@link Bundle}s for equality, finding any differences in keys/values.
	 */
	public static boolean equals(Bundle bundle, Bundle bundle2) {
		return bundleValueEquals(bundle, bundle2);
	}

	private static boolean bundleValueEquals(Object obj, Object obj2) {
		if (obj == null || obj2 == null) {
			// Two nulls are equal; a single null is not equal to anything.
			return (obj == null) == (obj2 == null);
		} else if (obj.getClass().equals(obj2.getClass()) == false) {
			// Classes must match exactly, so an Integer 1 and a Long 1 are different.
			return false;
		}

		if (obj instanceof Bundle) {
			Bundle bundle = (Bundle)obj;
			Bundle bundle2 = (Bundle)obj2;

			Set<String> keys = bundle.keySet();

			// Differing key sets fail at once; otherwise each value is compared recursively,
			// nested Bundles included.
			if (keys.equals(bundle2.keySet()) == false) {
				return false;
			}

			for (String key : bundle.keySet()) {
				if (bundleValueEquals(bundle.get(key), bundle2.get(key)) == false) {
					return false;
				}
			}

			return true;
		}
		
		// Deep equals, so arrays (for example int[] values) are compared by their contents.
		return Objects.deepEquals(obj, obj2);
	}

	public static void toString(StringBuilder sb, Bundle b) {
		if (null == b) {
			sb.append("null");
			return;
		}

		sb.append("Bundle{");

		int i = 0;

		// Keys are sorted so the output does not depend on the bundle's iteration order.
		for (String k : new TreeSet<String>(b.keySet())) {
			Object v = b.get(k);

			if (i > 0) {
				sb.append(", ");
			}
			
			StringUtils.quote(sb, k, '\\', '"');
			sb.append(" = ");

			if (v instanceof Bundle) {
				toString(sb, (Bundle) v);
			} else if (v instanceof Number) {
				sb.append(v);
			} else if (v instanceof CharSequence) {
				// Char sequences are quoted the same way as keys, through StringUtils.quote with
				// backslash and double quote; characters get single quotes.
				StringUtils.quote(sb, Objects.toString(v), '\\', '"');
			} else if (v instanceof Character) {
				sb.append('\'').append(v).append('\'');
			} else {
				// Null values and all other types fall through to append, which prints a null
				// value as null.
				sb.append(v);
			}
			++i;
		}

		sb.append('}');
	}

	public static String toString(Bundle b) {
		if (b != null) {
			StringBuilder sb = new StringBuilder();

			toString(sb, b);

			return sb.toString();
		}
		
		return "null";
	}

	/**
	 * Creates a deep copy of a {@link Bundle}, or returns {@code null} for a {@code null} bundle.
	 */
	public static Bundle deepCopy(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		
		// Bundle.deepCopy exists only from API 26; older devices copy through ParcelableUtils.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return bundle.deepCopy();
		}

		return ParcelableUtils.deepCopy(bundle);
	}
}
