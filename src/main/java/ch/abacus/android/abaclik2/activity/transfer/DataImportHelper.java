/*
 * Compares its arguments as consecutive pairs (a0, b0, a1, b1, ...) and returns true only if every
 * pair matches.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DataImportHelper {

	@Inject
	public DataImportHelper() {
	}

	public boolean match(Object... objects) {
		for (int i = 0; i < objects.length; i += 2) {
			// Two nulls count as a match, and otherwise the first value's equals decides. So
			// match(null, "x") and match("x", null) are both false, and the argument count has to
			// be even.
			if (objects[i] != null || objects[i + 1] != null) {
				if (objects[i] != null && objects[i].equals(objects[i + 1])) {
					continue; // match
				} else {
					return false; // no match
				}
			}
		}
		return true;
	}

}
