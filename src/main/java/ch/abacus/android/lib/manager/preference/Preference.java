package ch.abacus.android.lib.manager.preference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live typed view of one preference key of a {@link PreferenceManager}. While registered, it tells its listeners the
 * new value whenever the key changes; {@link #unregister()} detaches it from the manager.
 *
 * @param <T> the value type
 */
public class Preference<T> {

    /**
     * Told about the new value of the preference.
     *
     * @param <T> the value type
     */
    public interface ChangeListener<T> {

        void onPreferenceChanged(String key, T value);

    }

    private final PreferenceManager preferenceManager;

    private final PreferenceManager.Type<T> type;

    private final String key;

    private final List<ChangeListener<T>> listeners = new CopyOnWriteArrayList<>();

    private final PreferenceManager.ChangeListener managerListener = new PreferenceManager.ChangeListener() {
        @Override
        public void onPreferenceChanged(String changedKey) {
            final T value = get();
            for (ChangeListener<T> listener : listeners) {
                listener.onPreferenceChanged(changedKey, value);
            }
        }
    };

    Preference(PreferenceManager preferenceManager, PreferenceManager.Type<T> type, String key) {
        this.preferenceManager = preferenceManager;
        this.type = type;
        this.key = key;
        preferenceManager.addChangeListener(managerListener, key);
    }

    /**
     * Returns the current value, or null if there is none.
     */
    public T get() {
        return type.parse(preferenceManager.get(key));
    }

    public void addChangeListener(ChangeListener<T> listener) {
        listeners.add(listener);
    }

    /**
     * Detaches this preference from its manager; listeners are no longer told about changes.
     */
    public void unregister() {
        preferenceManager.removeChangeListener(managerListener);
    }

}
