package ch.abacus.android.lib.util.beans.serialization.internal;

import android.os.Bundle;

/**
 * Puts values of one type into a bundle under a key and gets them back.
 *
 * @param <T> the value type
 */
public interface BundleAccessor<T> {

    void write(Bundle bundle, String key, T value);

    /**
     * Returns the value of the key; for a missing key null, or the default value of a primitive type.
     */
    T read(Bundle bundle, String key);

}
