/*
 * Backs the string store of the base class with an Android SharedPreferences file and adds
 * overloads that take string resource ids as keys. The file is opened lazily on first access and
 * cached. Each resource-id overload turns the id into its key string and calls the matching
 * string-key method of the base class. This keeps default values, parsing and change notification
 * in one place. getDefaultValue turns a value resource of a simple type into the same string form
 * the store keeps.
 */
package ch.abacus.android.lib.manager.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;

/**
 * {@link PreferenceManager} of an Android context. Keys can be given as string resource ids. By default the values
 * are kept in the application's default {@link SharedPreferences}; subclasses may keep them elsewhere by overriding
 * {@link #doGet}, {@link #doPut}, {@link #doRemove} and {@link #contains}.
 */
public abstract class AndroidPreferenceManager extends PreferenceManager {

    protected final Context context;

    private SharedPreferences sharedPreferences;

    public AndroidPreferenceManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that threads racing on the first access open the file only once; later calls
     * return the cached instance.
     */
    private synchronized SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    @Override
    protected String doGet(String key) {
        return getSharedPreferences().getString(key, null);
    }

    @Override
    protected boolean doPut(String key, String value) {
        final SharedPreferences preferences = getSharedPreferences();
        // Returns false when the same value is already stored, so putString in the base class
        // notifies no listeners. The contains check means a write to an absent key always counts
        // as a change.
        if (preferences.contains(key) && java.util.Objects.equals(preferences.getString(key, null), value)) {
            return false;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // no write failure reaches the caller.
        preferences.edit().putString(key, value).apply();
        return true;
    }

    @Override
    protected boolean doRemove(String key) {
        // Reports true even for an absent key; the base remove notifies only if it read a stored
        // value before removing.
        getSharedPreferences().edit().remove(key).apply();
        return true;
    }

    @Override
    public boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    /**
     * The id must name a string resource. The key is resolved through the context's current
     * resources on every call.
     */
    private String key(int keyResId) {
        return context.getString(keyResId);
    }

    public String get(int keyResId) {
        return get(key(keyResId));
    }

    public String getString(int keyResId) {
        return getString(key(keyResId));
    }

    public String getString(int keyResId, String defaultValue) {
        return getString(key(keyResId), defaultValue);
    }

    public boolean getBoolean(int keyResId) {
        return getBoolean(key(keyResId));
    }

    public boolean getBoolean(int keyResId, boolean defaultValue) {
        return getBoolean(key(keyResId), defaultValue);
    }

    public int getInt(int keyResId) {
        return getInt(key(keyResId));
    }

    public long getLong(int keyResId) {
        return getLong(key(keyResId));
    }

    public long getLong(int keyResId, long defaultValue) {
        return getLong(key(keyResId), defaultValue);
    }

    public Long getLongOrNull(int keyResId) {
        return getLongOrNull(key(keyResId));
    }

    /**
     * Returns the value of a default value resource (a string, integer or boolean resource) as preference string.
     */
    public String getDefaultValue(int defaultResId) {
        final TypedValue value = new TypedValue();
        // The final argument follows resource references to their final value. coerceToString then
        // gives, for example, "true" for a boolean resource and "5" for an integer resource of 5.
        context.getResources().getValue(defaultResId, value, true);
        final CharSequence text = value.coerceToString();
        return text != null ? text.toString() : null;
    }

    public <T> Preference<T> getPreference(Type<T> type, int keyResId) {
        return getPreference(type, key(keyResId));
    }

    public void putString(int keyResId, String value) {
        putString(key(keyResId), value);
    }

    public void putBoolean(int keyResId, boolean value) {
        putBoolean(key(keyResId), value);
    }

    public void putInt(int keyResId, int value) {
        putInt(key(keyResId), value);
    }

    public void putLong(int keyResId, long value) {
        putLong(key(keyResId), value);
    }

    public void remove(int keyResId) {
        remove(key(keyResId));
    }

}
