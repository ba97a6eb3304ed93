package ch.abacus.android.lib.util.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * Parcel helpers: copies through a parcel, parcels as hex strings, and compact forms of booleans, enums and sparse
 * arrays.
 */
public class ParcelableUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private ParcelableUtils() {
    }

    /**
     * Returns 1 for true, 0 for false and -1 for null, so that a three-state Boolean survives a parcel.
     */
    public static byte booleanToByte(Boolean value) {
        return (byte) (value == null ? -1 : value ? 1 : 0);
    }

    public static Boolean byteToBoolean(byte value) {
        return value < 0 ? null : value != 0;
    }

    /**
     * Returns the ordinal of the enum constant, -1 for null.
     */
    public static int enumeratorToOrdinal(Enum<?> value) {
        return value != null ? value.ordinal() : -1;
    }

    /**
     * Returns the ordinals of the enum constants (-1 for null elements); null for null.
     */
    public static int[] enumeratorsToOrdinals(Enum<?>[] values) {
        if (values == null) {
            return null;
        }
        final int[] ordinals = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            ordinals[i] = enumeratorToOrdinal(values[i]);
        }
        return ordinals;
    }

    /**
     * Returns the enum constant of the ordinal, null for a negative ordinal.
     */
    public static <E extends Enum<E>> E ordinalToEnumerator(Class<E> type, int ordinal) {
        return ordinal >= 0 ? type.getEnumConstants()[ordinal] : null;
    }

    /**
     * Returns the enum constants of the ordinals; null for null.
     */
    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>> E[] ordinalsToEnumerators(Class<E> type, int[] ordinals) {
        if (ordinals == null) {
            return null;
        }
        final E[] values = (E[]) Array.newInstance(type, ordinals.length);
        for (int i = 0; i < ordinals.length; i++) {
            values[i] = ordinalToEnumerator(type, ordinals[i]);
        }
        return values;
    }

    /**
     * Returns a deep copy of the parcelable, made by writing it to a parcel and reading it back.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T deepCopy(T value) {
        if (value == null) {
            return null;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(value.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns the parcelable written to a parcel, as hex string; null for null.
     */
    public static String parcelableToHexString(Parcelable value) {
        if (value == null) {
            return null;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            final byte[] bytes = parcel.marshall();
            final char[] hex = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                hex[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
                hex[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
            }
            return new String(hex);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Reads a parcelable written by {@link #parcelableToHexString(Parcelable)}; null for null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T parcelableFromHexString(String hex, ClassLoader classLoader) {
        if (hex == null) {
            return null;
        }
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(classLoader);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Reads a parcelable array written by {@link Parcel#writeParcelableArray} as array of the element type; null for
     * null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T[] readParcelableArray(Parcel in, ClassLoader classLoader, Class<T> type) {
        final Parcelable[] values = in.readParcelableArray(classLoader);
        if (values == null) {
            return null;
        }
        final T[] result = (T[]) Array.newInstance(type, values.length);
        for (int i = 0; i < values.length; i++) {
            result[i] = type.cast(values[i]);
        }
        return result;
    }

    /**
     * Writes the sparse array; its values must be serializable (e.g. enums or arrays of serializables). Read it with
     * {@link #createSparseArray(Parcel)}.
     */
    public static void writeSparseArray(Parcel out, SparseArray<?> array) {
        if (array == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(array.size());
        for (int i = 0; i < array.size(); i++) {
            out.writeInt(array.keyAt(i));
            out.writeSerializable((Serializable) array.valueAt(i));
        }
    }

    /**
     * Reads a sparse array written by {@link #writeSparseArray(Parcel, SparseArray)}.
     */
    @SuppressWarnings("unchecked")
    public static <T> SparseArray<T> createSparseArray(Parcel in) {
        final int size = in.readInt();
        if (size < 0) {
            return null;
        }
        final SparseArray<T> array = new SparseArray<>(size);
        for (int i = 0; i < size; i++) {
            final int key = in.readInt();
            array.append(key, (T) in.readSerializable());
        }
        return array;
    }

}
