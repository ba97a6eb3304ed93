/*
 * Converts a Java bean into an Android Bundle and back, one entry per property that has both a
 * getter and a setter. Values of types that have a BundleAccessor are stored directly, while any
 * other value becomes a nested Bundle through recursion. Every Bundle records its bean's class
 * name under "0$class", and deserialize uses that to rebuild the object through its no-argument
 * constructor. For example, a bean with a String name and an Address property yields {name,
 * address: {…, "0$class": Address}, "0$class": outer class}.
 */
package ch.abacus.android.abaclik2.persistence;

import android.os.Bundle;

import ch.abacus.android.lib.util.beans.BeanInfo;
import ch.abacus.android.lib.util.beans.IntrospectionException;
import ch.abacus.android.lib.util.beans.Introspector;
import ch.abacus.android.lib.util.beans.PropertyDescriptor;
import ch.abacus.android.lib.util.beans.serialization.internal.AccessorMapping;
import ch.abacus.android.lib.util.beans.serialization.internal.BundleAccessor;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;

import java.io.NotSerializableException;

public class BeanSerializer implements Serializer<Object, Bundle> {
    public static final String SERIAL_KEY_CLASS = "0$class";

    @Override
    public Bundle serialize(final Object src) throws NotSerializableException {
        try {
            final Bundle serialized = new Bundle();

            final BeanInfo beanInfo = Introspector.getBeanInfo(src.getClass());
            for (final PropertyDescriptor propDesc : beanInfo.getProperties()) {
                if (!propDesc.isReadable() || !propDesc.isWriteable()) {
                    continue;
                }
                final Class<?> propType = propDesc.getPropertyType();
                final Object propValue = propDesc.getPropertyValue(src);

                final BundleAccessor<Object> bundleAccessor = AccessorMapping.getBundleAccessor(propType);
                // Null properties are written under no key at all; when deserializing, a missing
                // nested Bundle leads to null.
                if (propValue == null) {
                    // null values are not stored
                    continue;
                }
                if (bundleAccessor != null) {
                    bundleAccessor.write(serialized, propDesc.getPropertyName(), propValue);
                } else {
                    final Bundle serializedValue = serialize(propValue);
                    serialized.putBundle(propDesc.getPropertyName(), serializedValue);
                }
            }

            // The class name is stored last, so in a nested bundle it sits next to that bean's own
            // properties.
            serialized.putString(SERIAL_KEY_CLASS, src.getClass().getName());

            return serialized;
        } catch (final IntrospectionException e) {
            final NotSerializableException ex = new NotSerializableException();
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public Object deserialize(final Bundle serialized) throws NotSerializableException {
        final String targetClassName = serialized.getString(SERIAL_KEY_CLASS);
        try {
            // The class name stored at serialize time is resolved here, and the class needs a
            // public no-argument constructor for newInstance.
            @SuppressWarnings("unchecked") final Class<Object> targetClass = (Class<Object>) Class.forName(targetClassName);
            final BeanInfo beanInfo = Introspector.getBeanInfo(targetClass);

            final Object target = targetClass.newInstance();

            for (final PropertyDescriptor propDesc : beanInfo.getProperties()) {
                if (!propDesc.isReadable() || !propDesc.isWriteable()) {
                    continue;
                }
                Object value;

                final BundleAccessor<Object> bundleAccessor = AccessorMapping.getBundleAccessor(propDesc.getPropertyType());
                if(bundleAccessor != null) {
                    value = bundleAccessor.read(serialized, propDesc.getPropertyName());
                    bundleAccessor.write(serialized, propDesc.getPropertyName(), value);
                } else {
                    final Bundle valueBundle = serialized.getBundle(propDesc.getPropertyName());
                    value = valueBundle != null ? deserialize(valueBundle) : null;
                }
                propDesc.setPropertyValue(target, value);
            }

            return target;
        } catch (final Exception e) {
            final NotSerializableException ex = new NotSerializableException("Failed to deserialize " + targetClassName);
            ex.initCause(e);
            throw ex;
        }
    }
}
