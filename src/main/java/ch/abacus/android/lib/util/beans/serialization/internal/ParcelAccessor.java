package ch.abacus.android.lib.util.beans.serialization.internal;

import android.os.Parcel;

/**
 * Writes values of one type to a parcel and reads them back.
 *
 * @param <T> the value type
 */
public interface ParcelAccessor<T> {

    void write(Parcel dest, T value);

    T read(Parcel source);

}
