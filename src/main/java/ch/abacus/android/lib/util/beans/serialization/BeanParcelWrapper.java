/*
 * Makes an arbitrary bean Parcelable by writing its class name followed by its properties, and
 * CREATOR reads the name back, introspects that class and rebuilds an instance. Classes with a
 * registered ParcelAccessor are written and read whole by it. Other beans are walked property by
 * property, covering only properties with both a getter and a setter, in BeanInfo map order, so
 * reader and writer must see the same sequence. Non-primitive values carry a one-byte tag, and
 * values without an accessor are nested as further wrappers, recursing through the object graph.
 */
package ch.abacus.android.lib.util.beans.serialization;

import android.os.Parcel;
import android.os.Parcelable;

import ch.abacus.android.lib.util.beans.BeanInfo;
import ch.abacus.android.lib.util.beans.IntrospectionException;
import ch.abacus.android.lib.util.beans.Introspector;
import ch.abacus.android.lib.util.beans.PropertyDescriptor;
import ch.abacus.android.lib.util.beans.serialization.internal.AccessorMapping;
import ch.abacus.android.lib.util.beans.serialization.internal.ParcelAccessor;

public class BeanParcelWrapper<Bean> implements Parcelable {

    /**
     * Tags precede each non-primitive property: 1 means an accessor payload follows, 2 means a
     * nested wrapper follows, and 0 means null with nothing after it.
     */
    private static final byte TYPE_MAPPED_PROPERTY = 1;

    private static final byte TYPE_REFERENCED_BEAN = 2;

    private static final byte TYPE_NULL = 0;

    public static final Creator<BeanParcelWrapper<?>> CREATOR = new Creator<BeanParcelWrapper<?>>() {

        @Override
        public BeanParcelWrapper<?> createFromParcel(Parcel source) {
            // The class name is read first because the instance writeToParcel writes it before the
            // body; any lookup, introspection or instantiation failure is rethrown as
            // IllegalArgumentException.
            String beanClassName = source.readString();
            try {
                return new BeanParcelWrapper<Object>(
                                readFromParcel(Introspector.getBeanInfo(Class.forName(beanClassName)), source));
            }
            catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public BeanParcelWrapper<?>[] newArray(int length) {
            return new BeanParcelWrapper<?>[length];
        }
    };

    public static void writeToParcel(BeanInfo beanInfo, Object bean, Parcel dest, int flags) {
        // The accessor is looked up by runtime class here but by BeanInfo class in readFromParcel;
        // the instance writeToParcel introspects bean.getClass, so both agree for the top-level
        // bean.
        ParcelAccessor parceler = AccessorMapping.getParcelAccessor(bean.getClass());
        if (parceler != null) {
            parceler.write(dest, bean);
        }
        else {
            for (PropertyDescriptor propertyDescriptor : beanInfo.getProperties()) {
                // Properties that cannot be both read and set back are skipped on both sides, such
                // as the read-only class property from Object.getClass.
                if (propertyDescriptor.isReadable() && propertyDescriptor.isWriteable()) {
                    // The accessor is chosen by declared property type, not by the value's runtime
                    // class, so a value whose declared type has no accessor is nested and records
                    // its own class name.
                    ParcelAccessor propertyParceler = AccessorMapping.getParcelAccessor(propertyDescriptor.getPropertyType());
                    Object o = propertyDescriptor.getPropertyValue(bean);
                    // Primitive values go untagged through their accessor, and readFromParcel
                    // expects no tag for them either.
                    if (propertyDescriptor.getPropertyType().isPrimitive()) {
                        propertyParceler.write(dest, o);
                    }
                    else if (o != null) {
                        if (propertyParceler != null) {
                            dest.writeByte(TYPE_MAPPED_PROPERTY);
                            propertyParceler.write(dest, o);
                        }
                        else {
                            dest.writeByte(TYPE_REFERENCED_BEAN);
                            // writeParcelable records the wrapper's class and calls its
                            // writeToParcel, which writes the value's own class name and
                            // properties.
                            dest.writeParcelable(new BeanParcelWrapper<Object>(o), flags);
                        }
                    }
                    else {
                        dest.writeByte(TYPE_NULL);
                    }
                }
            }
        }
    }

    public static Object readFromParcel(BeanInfo beanInfo, Parcel source) throws IllegalAccessException, InstantiationException {
        ParcelAccessor parceler = AccessorMapping.getParcelAccessor(beanInfo.getBeanClass());
        if (parceler != null) {
            return parceler.read(source);
        }
        else {
            // Requires an accessible no-argument constructor; instantiation failures propagate as
            // the declared checked exceptions.
            Object result = beanInfo.getBeanClass().newInstance();
            // Bytes must be consumed exactly as written: same property filter, same iteration
            // order, and a tag only for non-primitive types.
            for (PropertyDescriptor propertyDescriptor : beanInfo.getProperties()) {
                if (propertyDescriptor.isReadable() && propertyDescriptor.isWriteable()) {
                    ParcelAccessor propertyParceler = AccessorMapping.getParcelAccessor(propertyDescriptor.getPropertyType());
                    Object value;
                    if (propertyDescriptor.getPropertyType().isPrimitive()) {
                        value = propertyParceler.read(source);
                    }
                    else {
                        byte typeFlag = source.readByte();
                        switch (typeFlag) {
                        case TYPE_MAPPED_PROPERTY:
                            value = propertyParceler.read(source);
                            break;
                        case TYPE_REFERENCED_BEAN:
                            // readParcelable resolves the wrapper through its CREATOR, which reads
                            // the nested class name and rebuilds that bean; the wrapper is then
                            // unwrapped.
                            value = source
                                            .readParcelable(BeanParcelWrapper.class.getClassLoader());
                            value = ((BeanParcelWrapper<?>) value).getBean();
                            break;
                        case TYPE_NULL:
                            value = null;
                            break;
                        default:
                            // An unknown tag means the read position is out of step with what the
                            // writer produced.
                            throw new IllegalStateException("Illegal type flag: " + typeFlag);
                        }
                    }
                    propertyDescriptor.setPropertyValue(result, value);
                }
            }
            return result;
        }
    }

    private Bean bean;

    public BeanParcelWrapper(Bean bean) {
        this.bean = bean;
    }

    public Bean getBean() {
        return bean;
    }

    public void setBean(Bean bean) {
        this.bean = bean;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // Introspection uses the runtime class, so a subclass instance is written, and later
            // recreated, as that subclass.
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
            dest.writeString(beanInfo.getBeanClass().getName());
            BeanParcelWrapper.writeToParcel(beanInfo, bean, dest, flags);
        }
        catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
