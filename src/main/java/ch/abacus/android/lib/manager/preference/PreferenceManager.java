package ch.abacus.android.lib.manager.preference;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Key/value preference store. Values are kept as strings by the subclass ({@link #doGet}, {@link #doPut},
 * {@link #doRemove}); typed accessors convert them. A key without a stored value reads its default value. Listeners
 * are told synchronously, on the writing thread, about every key whose value changed.
 */
public abstract class PreferenceManager {

    /**
     * Told about changed preferences.
     */
    public interface ChangeListener {

        void onPreferenceChanged(String key);

    }

    /**
     * Converts a stored preference string to a typed value.
     *
     * @param <T> the value type
     */
    public interface Type<T> {

        /**
         * Returns the value of the stored string; null for a missing or unparsable value.
         */
        T parse(String value);

    }

    public static final Type<Boolean> BOOLEAN = new Type<Boolean>() {
        @Override
        public Boolean parse(String value) {
            return value != null ? Boolean.valueOf(value) : null;
        }
    };

    public static final Type<Long> LONG = new Type<Long>() {
        @Override
        public Long parse(String value) {
            return parseLong(value);
        }
    };

    private static final class ListenerEntry {

        final ChangeListener listener;

        /** The keys the listener is told about; null for all keys. */
        final Set<String> keys;

        ListenerEntry(ChangeListener listener, Set<String> keys) {
            this.listener = listener;
            this.keys = keys;
        }

    }

    private final List<ListenerEntry> listeners = new CopyOnWriteArrayList<>();

    /**
     * Returns the stored value of the key, or null if none is stored.
     */
    protected abstract String doGet(String key);

    /**
     * Stores the value of the key.
     *
     * @return true if the stored value changed
     */
    protected abstract boolean doPut(String key, String value);

    /**
     * Removes the stored value of the key.
     *
     * @return true if the key could be removed
     */
    protected abstract boolean doRemove(String key);

    /**
     * True if a value is stored for the key.
     */
    public abstract boolean contains(String key);

    /**
     * (Re)loads the default values.
     *
     * @param missingOnly store the defaults of keys without a stored value
     * @param force       store all defaults, replacing stored values
     */
    public abstract void loadDefaults(boolean missingOnly, boolean force);

    /**
     * Returns the default value of the key as stored string, or null if it has none.
     */
    public abstract String getRawDefaultValue(String key);

    /**
     * Returns the selectable values of the key (stored value to label) in display order, or null if the key has no
     * fixed choices.
     */
    public abstract Map<String, String> getRawSelectableValues(String key);

    /**
     * Returns the label of a selectable value of the key, or null if it is none.
     */
    public abstract String getSelectableValueLabel(String key, String value);

    // =========================================================================
    // Read access

    /**
     * Returns the stored value of the key, or its default value if none is stored.
     */
    public String get(String key) {
        final String value = doGet(key);
        return value != null ? value : getRawDefaultValue(key);
    }

    public String getString(String key) {
        return get(key);
    }

    public String getString(String key, String defaultValue) {
        final String value = get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Returns false for a missing value.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        final Boolean value = BOOLEAN.parse(get(key));
        return value != null ? value : defaultValue;
    }

    /**
     * Returns 0 for a missing or unparsable value.
     */
    public int getInt(String key) {
        final Long value = parseLong(get(key));
        return value != null ? value.intValue() : 0;
    }

    /**
     * Returns 0 for a missing or unparsable value.
     */
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        final Long value = parseLong(get(key));
        return value != null ? value : defaultValue;
    }

    /**
     * Returns null for a missing or unparsable value.
     */
    public Long getLongOrNull(String key) {
        return parseLong(get(key));
    }

    /**
     * Returns a live view of the typed preference of the key.
     */
    public <T> Preference<T> getPreference(Type<T> type, String key) {
        return new Preference<>(this, type, key);
    }

    // =========================================================================
    // Write access

    public void putString(String key, String value) {
        if (doPut(key, value)) {
            notifyPreferenceChanged(key);
        }
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    /**
     * Removes the stored value of the key; afterwards the key reads its default value.
     */
    public void remove(String key) {
        final String oldValue = doGet(key);
        if (doRemove(key) && oldValue != null) {
            notifyPreferenceChanged(key);
        }
    }

    // =========================================================================
    // Listeners

    /**
     * Adds a listener told about the given keys, or about all keys if none are given.
     */
    public void addChangeListener(ChangeListener listener, String... keys) {
        final Set<String> keySet = (keys == null || keys.length == 0)
                ? null
                : Collections.unmodifiableSet(new HashSet<>(Arrays.asList(keys)));
        listeners.add(new ListenerEntry(listener, keySet));
    }

    /**
     * Removes every registration of the listener.
     */
    public void removeChangeListener(ChangeListener listener) {
        for (ListenerEntry entry : listeners) {
            if (entry.listener == listener) {
                listeners.remove(entry);
            }
        }
    }

    /**
     * Tells the listeners registered for the key that its value changed.
     */
    protected void notifyPreferenceChanged(String key) {
        for (ListenerEntry entry : listeners) {
            if (entry.keys == null || entry.keys.contains(key)) {
                entry.listener.onPreferenceChanged(key);
            }
        }
    }

    private static Long parseLong(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

}
