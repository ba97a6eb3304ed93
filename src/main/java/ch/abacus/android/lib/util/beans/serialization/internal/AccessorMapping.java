/*
 * Builds two lookup tables once, during class initialization, keyed by exact class, and exposes
 * them through two getters that give each supported value type a way to write and read itself in a
 * Parcel and in a Bundle. The static block calls register for every fixed type, so both maps end
 * up with the same keys. A primitive and its wrapper share one parcel accessor but get separate
 * bundle accessors. The getters look in the map first, then build a new accessor for enums, then
 * for Parcelables, and otherwise return null.
 */
package ch.abacus.android.lib.util.beans.serialization.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps value types to the accessors that write them to and read them from parcels and bundles: the primitive types
 * and their wrappers, {@link String}, {@link CharSequence}, {@link Date}, {@link BigDecimal}, enums, primitive and
 * string arrays, {@link Bundle} and {@link Parcelable}s. Other types (beans) have no accessor.
 * <p/>
 * Parcel accessors of non-primitive types do not handle null; the caller writes a null marker. Bundle accessors read
 * null for a missing key (the default value for primitive types) and remove the key when writing null.
 */
public final class AccessorMapping {

    /**
     * Filled only in the static block below and only read afterwards. Keys are exact classes, so a
     * lookup for a subclass or subinterface of a registered type misses here and falls through to
     * the enum and Parcelable checks.
     */
    private static final Map<Class<?>, ParcelAccessor<?>> PARCEL_ACCESSORS = new HashMap<>();

    /**
     * Holds the same keys as PARCEL_ACCESSORS because register always writes both maps together.
     */
    private static final Map<Class<?>, BundleAccessor<?>> BUNDLE_ACCESSORS = new HashMap<>();

    private AccessorMapping() {
    }

    /**
     * The shared type parameter makes the compiler check that both accessors handle the same value
     * type as the key. Registering a class a second time would replace both earlier accessors.
     */
    private static <T> void register(Class<T> type, ParcelAccessor<T> parcelAccessor, BundleAccessor<T> bundleAccessor) {
        PARCEL_ACCESSORS.put(type, parcelAccessor);
        BUNDLE_ACCESSORS.put(type, bundleAccessor);
    }

    static {
        // Stored in a local so that boolean and Boolean write the same bytes. A parcel written
        // from a primitive property can then be read into a boxed one, and the reverse.
        final ParcelAccessor<Boolean> booleanParcel = new ParcelAccessor<Boolean>() {
            @Override
            public void write(Parcel dest, Boolean value) {
                // The value is unboxed here, so it must not be null; true is written as the byte 1
                // and false as 0.
                dest.writeByte((byte) (value ? 1 : 0));
            }

            @Override
            public Boolean read(Parcel source) {
                // Any non-zero byte reads as true, so a stored 1 comes back as true and 0 as
                // false.
                return source.readByte() != 0;
            }
        };
        // The primitive variant needs a non-null value because putBoolean unboxes it. A missing
        // key reads as false, the Bundle default.
        register(boolean.class, booleanParcel, new BundleAccessor<Boolean>() {
            @Override
            public void write(Bundle bundle, String key, Boolean value) {
                bundle.putBoolean(key, value);
            }

            @Override
            public Boolean read(Bundle bundle, String key) {
                return bundle.getBoolean(key);
            }
        });
        register(Boolean.class, booleanParcel, new BundleAccessor<Boolean>() {
            @Override
            public void write(Bundle bundle, String key, Boolean value) {
                // Removing the key instead of storing a value is what lets read return null for a
                // null that was written.
                if (value == null) {
                    bundle.remove(key);
                    return;
                }
                bundle.putBoolean(key, value);
            }

            @Override
            public Boolean read(Bundle bundle, String key) {
                // The containsKey check tells a missing key (null) apart from a stored false,
                // which getBoolean alone would both report as false.
                return bundle.containsKey(key) ? bundle.getBoolean(key) : null;
            }
        });

        // One byte on the wire for both byte and Byte, so the two are interchangeable in a parcel.
        final ParcelAccessor<Byte> byteParcel = new ParcelAccessor<Byte>() {
            @Override
            public void write(Parcel dest, Byte value) {
                dest.writeByte(value);
            }

            @Override
            public Byte read(Parcel source) {
                return source.readByte();
            }
        };
        // A missing key reads as 0; a null value fails on unboxing.
        register(byte.class, byteParcel, new BundleAccessor<Byte>() {
            @Override
            public void write(Bundle bundle, String key, Byte value) {
                bundle.putByte(key, value);
            }

            @Override
            public Byte read(Bundle bundle, String key) {
                return bundle.getByte(key);
            }
        });
        register(Byte.class, byteParcel, new BundleAccessor<Byte>() {
            @Override
            public void write(Bundle bundle, String key, Byte value) {
                if (value == null) {
                    bundle.remove(key);
                    return;
                }
                bundle.putByte(key, value);
            }

            @Override
            public Byte read(Bundle bundle, String key) {
                // Returns null only when the key is absent, so a stored 0 still comes back as 0.
                return bundle.containsKey(key) ? bundle.getByte(key) : null;
            }
        });

        // A short is widened to a full int on the wire and narrowed on read. For example, -5 is
        // written as the int -5, and the cast gives back the short -5.
        final ParcelAccessor<Short> shortParcel = new ParcelAccessor<Short>() {
            @Override
            public void write(Parcel dest, Short value) {
                dest.writeInt(value);
            }

            @Override
            public Short read(Parcel source) {
                // The cast cannot lose data, because only values written from a short are read
                // here.
                return (short) source.readInt();
            }
        };
        register(short.class, shortParcel, new BundleAccessor<Short>() {
            @Override
            public void write(Bundle bundle, String key, Short value) {
                bundle.putShort(key, value);
            }

            @Override
            public Short read(Bundle bundle, String key) {
                return bundle.getShort(key);
            }
        });
        register(Short.class, shortParcel, new BundleAccessor<Short>() {
            @Override
            public void write(Bundle bundle, String key, Short value) {
                if (value == null) {
                    bundle.remove(key);
                    return;
                }
                bundle.putShort(key, value);
            }

            @Override
            public Short read(Bundle bundle, String key) {
                return bundle.containsKey(key) ? bundle.getShort(key) : null;
            }
        });

        // A char is written as its int code and cast back on read. For example, 'A' goes out as 65
        // and comes back as 'A'.
        final ParcelAccessor<Character> charParcel = new ParcelAccessor<Character>() {
            @Override
            public void write(Parcel dest, Character value) {
                dest.writeInt(value);
            }

            @Override
            public Character read(Parcel source) {
                return (char) source.readInt();
            }
        };
        register(char.class, charParcel, new BundleAccessor<Character>() {
            @Override
            public void write(Bundle bundle, String key, Character value) {
                bundle.putChar(key, value);
            }

            @Override
            public Character read(Bundle bundle, String key) {
                return bundle.getChar(key);
            }
        });
        register(Character.class, charParcel, new BundleAccessor<Character>() {
            @Override
            public void write(Bundle bundle, String key, Character value) {
                if (value == null) {
                    bundle.remove(key);
                    return;
                }
                bundle.putChar(key, value);
            }

            @Override
            public Character read(Bundle bundle, String key) {
                return bundle.containsKey(key) ? bundle.getChar(key) : null;
            }
        });

        // A parcel int holds every int value, so this is a direct round trip; null must be handled
        // by the caller before this is reached.
        final ParcelAccessor<Integer> intParcel = new ParcelAccessor<Integer>() {
            @Override
            public void write(Parcel dest, Integer value) {
                dest.writeInt(value);
            }

            @Override
            public Integer read(Parcel source) {
                return source.readInt();
            }
        };
        // getInt returns 0 for a missing key, so a primitive property cannot tell "absent" from
        // "zero".
        register(int.class, intParcel, new BundleAccessor<Integer>() {
            @Override
            public void write(Bundle bundle, String key, Integer value) {
                bundle.putInt(key, value);
            }

            @Override
            public Integer read(Bundle bundle, String key) {
                return bundle.getInt(key);
            }
        });
        register(Integer.class, intParcel, new BundleAccessor<Integer>() {
            @Override
            public void write(Bundle bundle, String key, Integer value) {
                if (value == null) {
                    bundle.remove(key);
                    return;
                }
                bundle.putInt(key, value);
            }

            @Override
            public Integer read(Bundle bundle, String key) {
                // A stored 0 reads as 0 and an absent key as null, unlike the primitive accessor
                // above.
                return bundle.containsKey(key) ? bundle.getInt(key) : null;
            }
        });

        // Longs, floats and doubles use the parcel's own fixed-width writes, so they round-trip
        // exactly, NaN included.
        final ParcelAccessor<Long> longParcel = new ParcelAccessor<Long>() {
            @Override
            public void write(Parcel dest, Long value) {
                dest.writeLong(value);
            }

            @Override
            public Long read(Parcel source) {
                return source.readLong();
            }
        };
        register(long.class, longParcel, new BundleAccessor<Long>() {
            @Override
            public void write(Bundle bundle, String key, Long value) {
                bundle.putLong(key, value);
            }

            @Override
            public Long read(Bundle bundle, String key) {
                return bundle.getLong(key);
            }
        });
        register(Long.class, longParcel, new BundleAccessor<Long>() {
            @Override
            public void write(Bundle bundle, String key, Long value) {
                if (value == null) {
                    bundle.remove(key);
                    return;
                }
                bundle.putLong(key, value);
            }

            @Override
            public Long read(Bundle bundle, String key) {
                return bundle.containsKey(key) ? bundle.getLong(key) : null;
            }
        });

        final ParcelAccessor<Float> floatParcel = new ParcelAccessor<Float>() {
            @Override
            public void write(Parcel dest, Float value) {
                dest.writeFloat(value);
            }

            @Override
            public Float read(Parcel source) {
                return source.readFloat();
            }
        };
        register(float.class, floatParcel, new BundleAccessor<Float>() {
            @Override
            public void write(Bundle bundle, String key, Float value) {
                bundle.putFloat(key, value);
            }

            @Override
            public Float read(Bundle bundle, String key) {
                return bundle.getFloat(key);
            }
        });
        register(Float.class, floatParcel, new BundleAccessor<Float>() {
            @Override
            public void write(Bundle bundle, String key, Float value) {
                if (value == null) {
                    bundle.remove(key);
                    return;
                }
                bundle.putFloat(key, value);
            }

            @Override
            public Float read(Bundle bundle, String key) {
                return bundle.containsKey(key) ? bundle.getFloat(key) : null;
            }
        });

        final ParcelAccessor<Double> doubleParcel = new ParcelAccessor<Double>() {
            @Override
            public void write(Parcel dest, Double value) {
                dest.writeDouble(value);
            }

            @Override
            public Double read(Parcel source) {
                return source.readDouble();
            }
        };
        register(double.class, doubleParcel, new BundleAccessor<Double>() {
            @Override
            public void write(Bundle bundle, String key, Double value) {
                bundle.putDouble(key, value);
            }

            @Override
            public Double read(Bundle bundle, String key) {
                return bundle.getDouble(key);
            }
        });
        register(Double.class, doubleParcel, new BundleAccessor<Double>() {
            @Override
            public void write(Bundle bundle, String key, Double value) {
                if (value == null) {
                    bundle.remove(key);
                    return;
                }
                bundle.putDouble(key, value);
            }

            @Override
            public Double read(Bundle bundle, String key) {
                return bundle.containsKey(key) ? bundle.getDouble(key) : null;
            }
        });

        // String needs no null check in the bundle: putString with null stores a null mapping, and
        // getString then returns null.
        register(String.class, new ParcelAccessor<String>() {
            @Override
            public void write(Parcel dest, String value) {
                dest.writeString(value);
            }

            @Override
            public String read(Parcel source) {
                return source.readString();
            }
        }, new BundleAccessor<String>() {
            @Override
            public void write(Bundle bundle, String key, String value) {
                bundle.putString(key, value);
            }

            @Override
            public String read(Bundle bundle, String key) {
                return bundle.getString(key);
            }
        });

        // The parcel side writes the plain string, so any spans of a styled sequence are dropped,
        // and read always returns a String. The bundle side stores the CharSequence itself.
        register(CharSequence.class, new ParcelAccessor<CharSequence>() {
            @Override
            public void write(Parcel dest, CharSequence value) {
                dest.writeString(value.toString());
            }

            @Override
            public CharSequence read(Parcel source) {
                return source.readString();
            }
        }, new BundleAccessor<CharSequence>() {
            @Override
            public void write(Bundle bundle, String key, CharSequence value) {
                bundle.putCharSequence(key, value);
            }

            @Override
            public CharSequence read(Bundle bundle, String key) {
                return bundle.getCharSequence(key);
            }
        });

        // A Date is stored as its epoch milliseconds in both cases. For example, new Date(1000) is
        // written as 1000L and read back as new Date(1000).
        register(Date.class, new ParcelAccessor<Date>() {
            @Override
            public void write(Parcel dest, Date value) {
                dest.writeLong(value.getTime());
            }

            @Override
            public Date read(Parcel source) {
                return new Date(source.readLong());
            }
        }, new BundleAccessor<Date>() {
            @Override
            public void write(Bundle bundle, String key, Date value) {
                // The key is removed on null so that the containsKey check in read can return null
                // for it.
                if (value == null) {
                    bundle.remove(key);
                    return;
                }
                bundle.putLong(key, value.getTime());
            }

            @Override
            public Date read(Bundle bundle, String key) {
                // Without the containsKey check a missing key would give getLong's default 0,
                // which would become the epoch instead of null.
                return bundle.containsKey(key) ? new Date(bundle.getLong(key)) : null;
            }
        });

        // BigDecimal travels as its toString text, which the BigDecimal(String) constructor parses
        // back to the same value and scale. For example, 1.50 stays 1.50, and 1E+3 stays 1E+3
        // rather than becoming 1000.
        register(BigDecimal.class, new ParcelAccessor<BigDecimal>() {
            @Override
            public void write(Parcel dest, BigDecimal value) {
                dest.writeString(value.toString());
            }

            @Override
            public BigDecimal read(Parcel source) {
                return new BigDecimal(source.readString());
            }
        }, new BundleAccessor<BigDecimal>() {
            @Override
            public void write(Bundle bundle, String key, BigDecimal value) {
                // Null is stored as a null string under the key; read maps that, like a missing
                // key, back to null.
                bundle.putString(key, value != null ? value.toString() : null);
            }

            @Override
            public BigDecimal read(Bundle bundle, String key) {
                final String value = bundle.getString(key);
                // The null check comes first because the BigDecimal constructor throws on a null
                // string.
                return value != null ? new BigDecimal(value) : null;
            }
        });

        // The array accessors use the parcel's length-prefixed array writes. Each create method
        // returns a new array sized from that prefix.
        register(byte[].class, new ParcelAccessor<byte[]>() {
            @Override
            public void write(Parcel dest, byte[] value) {
                dest.writeByteArray(value);
            }

            @Override
            public byte[] read(Parcel source) {
                return source.createByteArray();
            }
        }, new BundleAccessor<byte[]>() {
            @Override
            public void write(Bundle bundle, String key, byte[] value) {
                bundle.putByteArray(key, value);
            }

            @Override
            public byte[] read(Bundle bundle, String key) {
                return bundle.getByteArray(key);
            }
        });

        register(int[].class, new ParcelAccessor<int[]>() {
            @Override
            public void write(Parcel dest, int[] value) {
                dest.writeIntArray(value);
            }

            @Override
            public int[] read(Parcel source) {
                return source.createIntArray();
            }
        }, new BundleAccessor<int[]>() {
            @Override
            public void write(Bundle bundle, String key, int[] value) {
                bundle.putIntArray(key, value);
            }

            @Override
            public int[] read(Bundle bundle, String key) {
                return bundle.getIntArray(key);
            }
        });

        register(long[].class, new ParcelAccessor<long[]>() {
            @Override
            public void write(Parcel dest, long[] value) {
                dest.writeLongArray(value);
            }

            @Override
            public long[] read(Parcel source) {
                return source.createLongArray();
            }
        }, new BundleAccessor<long[]>() {
            @Override
            public void write(Bundle bundle, String key, long[] value) {
                bundle.putLongArray(key, value);
            }

            @Override
            public long[] read(Bundle bundle, String key) {
                return bundle.getLongArray(key);
            }
        });

        register(String[].class, new ParcelAccessor<String[]>() {
            @Override
            public void write(Parcel dest, String[] value) {
                dest.writeStringArray(value);
            }

            @Override
            public String[] read(Parcel source) {
                return source.createStringArray();
            }
        }, new BundleAccessor<String[]>() {
            @Override
            public void write(Bundle bundle, String key, String[] value) {
                bundle.putStringArray(key, value);
            }

            @Override
            public String[] read(Bundle bundle, String key) {
                return bundle.getStringArray(key);
            }
        });

        // Bundle is also Parcelable, but its map entry is found before the Parcelable check in the
        // getters, so it uses writeBundle and readBundle instead.
        register(Bundle.class, new ParcelAccessor<Bundle>() {
            @Override
            public void write(Parcel dest, Bundle value) {
                dest.writeBundle(value);
            }

            @Override
            public Bundle read(Parcel source) {
                // The class loader given here is what the nested bundle uses later to resolve
                // custom Parcelable classes it contains.
                return source.readBundle(AccessorMapping.class.getClassLoader());
            }
        }, new BundleAccessor<Bundle>() {
            @Override
            public void write(Bundle bundle, String key, Bundle value) {
                bundle.putBundle(key, value);
            }

            @Override
            public Bundle read(Bundle bundle, String key) {
                return bundle.getBundle(key);
            }
        });
    }

    /**
     * Returns the parcel accessor of the type, or null if values of the type are beans.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> ParcelAccessor<T> getParcelAccessor(final Class<?> type) {
        // The map is tried first, so a registered type keeps its fixed accessor even if it is also
        // an enum or a Parcelable.
        final ParcelAccessor<?> accessor = PARCEL_ACCESSORS.get(type);
        if (accessor != null) {
            return (ParcelAccessor<T>) accessor;
        }
        // Enums are handled before Parcelable, so an enum that implements Parcelable is still
        // stored by constant name. A new accessor is created on each call because it captures this
        // type.
        if (type.isEnum()) {
            return (ParcelAccessor<T>) new ParcelAccessor<Enum>() {
                @Override
                public void write(Parcel dest, Enum value) {
                    // Only the constant's name is written. Its ordinal and fields are not, so
                    // reordering constants does not change stored data.
                    dest.writeString(value.name());
                }

                @Override
                public Enum read(Parcel source) {
                    // valueOf throws IllegalArgumentException if the stored name is no longer a
                    // constant of the type, for example after a constant is renamed.
                    return Enum.valueOf((Class<Enum>) type, source.readString());
                }
            };
        }
        if (Parcelable.class.isAssignableFrom(type)) {
            return (ParcelAccessor<T>) new ParcelAccessor<Parcelable>() {
                @Override
                public void write(Parcel dest, Parcelable value) {
                    // Flags 0 are passed to writeParcelable. The value's own class name is written
                    // with it, so a subclass of the property type is read back as that subclass.
                    dest.writeParcelable(value, 0);
                }

                @Override
                public Parcelable read(Parcel source) {
                    // The property type's class loader is used so the concrete Parcelable class
                    // can be resolved when it lives outside the framework.
                    return source.readParcelable(type.getClassLoader());
                }
            };
        }
        // Null is reached for any type that is not registered, not an enum and not Parcelable,
        // such as an arbitrary class or interface.
        return null;
    }

    /**
     * Returns the bundle accessor of the type, or null if values of the type are beans.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> BundleAccessor<T> getBundleAccessor(final Class<?> type) {
        final BundleAccessor<?> accessor = BUNDLE_ACCESSORS.get(type);
        if (accessor != null) {
            return (BundleAccessor<T>) accessor;
        }
        // Same order as for parcels: map, then enum, then Parcelable.
        if (type.isEnum()) {
            return (BundleAccessor<T>) new BundleAccessor<Enum>() {
                @Override
                public void write(Bundle bundle, String key, Enum value) {
                    // Unlike the parcel accessor, this one takes null itself and stores it as a
                    // null name.
                    bundle.putString(key, value != null ? value.name() : null);
                }

                @Override
                public Enum read(Bundle bundle, String key) {
                    final String name = bundle.getString(key);
                    // A null or missing name reads as null; an unknown name throws from valueOf.
                    return name != null ? Enum.valueOf((Class<Enum>) type, name) : null;
                }
            };
        }
        if (Parcelable.class.isAssignableFrom(type)) {
            return (BundleAccessor<T>) new BundleAccessor<Parcelable>() {
                @Override
                public void write(Bundle bundle, String key, Parcelable value) {
                    bundle.putParcelable(key, value);
                }

                @Override
                public Parcelable read(Bundle bundle, String key) {
                    // This sets the class loader on the whole bundle passed in, not just for this
                    // key. It has to come before getParcelable so custom Parcelable classes in the
                    // bundle can be unparceled.
                    bundle.setClassLoader(type.getClassLoader());
                    return bundle.getParcelable(key);
                }
            };
        }
        // As for parcels, null tells the caller the type has no accessor of its own here.
        return null;
    }

}
