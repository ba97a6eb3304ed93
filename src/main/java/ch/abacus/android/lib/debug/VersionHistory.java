/*
 * Keeps a history of values for each key in shared preferences named after the class, with entries
 * joined by the separator. add skips a value that the stored string already equals or ends with
 * after a separator, so repeated calls with the same value write nothing.
 */
package ch.abacus.android.lib.debug;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VersionHistory {
	public static final String KEY_APPLICATION_VERSION = "Application Version";
	public static final String KEY_SCHEMA_VERSION = "Schema Version";

	private static final String SEPARATOR = " > ";

	@Inject
	Context context;

	public void add(String key, String value) {
		SharedPreferences preferences = getSharedPreferences();
		String history = preferences.getString(key, "");
		// Example: with history "1.0 > 1.1" and value "1.1", the string ends with " > 1.1", so
		// nothing is written. With value "1.2", "1.0 > 1.1 > 1.2" is stored.
		if (!(history.equals(value) || history.endsWith(SEPARATOR + value))) {
			if (!history.isEmpty())
				history += SEPARATOR;
			preferences.edit().putString(key, history + value).commit();
		}
	}

	public String get(String key) {
		return getSharedPreferences().getString(key, "");
	}

	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	}
}
