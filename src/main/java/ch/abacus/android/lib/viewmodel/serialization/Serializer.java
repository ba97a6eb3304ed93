package ch.abacus.android.lib.viewmodel.serialization;

import java.io.ObjectStreamException;

/**
 * Turns values into a form that can be stored in a Bundle or Parcel (e.g. across activity
 * recreation) and back.
 *
 * @param <T> the value type
 * @param <S> the serialized type
 */
public interface Serializer<T, S> {

    /**
     * @param value the value to store, not null
     * @return its serialized form
     * @throws ObjectStreamException if the value cannot be serialized
     */
    S serialize(T value) throws ObjectStreamException;

    /**
     * @param serialized a form created by {@link #serialize}, not null
     * @return the value restored from it
     * @throws ObjectStreamException if no value can be restored
     */
    T deserialize(S serialized) throws ObjectStreamException;
}
