/*
 * Holds the result of introspecting one bean class: an insertion-ordered map from property name to
 * a descriptor that wraps the property's getter and setter Methods. Introspector fills the map and
 * sets beanClass directly through the protected fields. Readers such as the parcel code then walk
 * getProperties and call getPropertyValue and setPropertyValue reflectively. Equality and hash
 * code depend only on the bean class, so a fresh instance can serve as a lookup key for a cached
 * one.
 */
package ch.abacus.android.lib.util.beans;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class BeanInfo {

    /**
     * Either Method may stay null; the descriptor counts as readable or writeable only once the
     * matching Method has been assigned by the introspector.
     */
    protected static class PropertyDescriptorImpl implements PropertyDescriptor {

        protected Method readMethod;

        protected Method writeMethod;

        protected final BeanInfo beanInfo;

        protected final String propertyName;

        /**
         * Gathers the annotations of both accessor methods in the order they were added; equal
         * annotations collapse into one entry.
         */
        protected final Set<Annotation> annotations = new LinkedHashSet<Annotation>();

        public PropertyDescriptorImpl(BeanInfo beanInfo, String propertyName) {
            this.beanInfo = beanInfo;
            this.propertyName = propertyName;
        }

        @Override
        public String getPropertyName() {
            return propertyName;
        }

        @Override
        public Class<?> getPropertyType() {
            // The getter's return type takes precedence, and a write-only property takes the type
            // of the setter's single parameter.
            return readMethod != null ? readMethod.getReturnType() : writeMethod.getParameterTypes()[0];
        }

        @Override
        public final boolean isReadable() {
            return readMethod != null;
        }

        @Override
        public final boolean isWriteable() {
            return writeMethod != null;
        }

        @Override
        public Method getReadMethod() {
            return readMethod;
        }

        @Override
        public Method getWriteMethod() {
            return writeMethod;
        }

        @Override
        public final void setPropertyValue(Object bean, Object value) {
            // Any failure surfaces as an unchecked IllegalStateException wrapping the cause,
            // including a missing setter, an access error, or an exception thrown inside the
            // setter itself.
            try {
                writeMethod.invoke(bean, value);
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public final Object getPropertyValue(Object bean) {
            try {
                return readMethod.invoke(bean);
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Set<Annotation> getAnnotations() {
            return annotations;
        }

        @Override
        public <AnnotationType extends Annotation> AnnotationType getAnnotation(Class<AnnotationType> type) {
            // Matches the exact annotation type by a linear scan, and returns null when neither
            // accessor carried that annotation.
            for (Annotation annotation : annotations) {
                if (annotation.annotationType().equals(type)) {
                    return (AnnotationType) annotation;
                }
            }
            return null;
        }

        @Override
        public String toFullyQualifiedId() {
            // Class.toString prefixes non-primitive types, so a String property name on
            // com.example.Person gives "class java.lang.String com.example.Person::name", and an
            // int property age gives "int com.example.Person::age".
            return getPropertyType().toString() + ' ' + beanInfo.getBeanClass().getName() + "::" + getPropertyName();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof PropertyDescriptorImpl && toFullyQualifiedId().equals(((PropertyDescriptorImpl) obj).toFullyQualifiedId());
        }
    }

    /**
     * Keyed by the decapitalized property name; during introspection a key may map to null as a
     * transient marker. getPropertyMap hands out this map itself rather than a copy.
     */
    protected final Map<String, PropertyDescriptor> properties = new LinkedHashMap<String, PropertyDescriptor>();

    protected Class<?> beanClass;

    public final Map<String, PropertyDescriptor> getPropertyMap() {
        return properties;
    }

    public final Collection<PropertyDescriptor> getProperties() {
        return properties.values();
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    public String getName() {
        return beanClass.getName();
    }

    /**
     * Hashes only the bean class, consistent with equals, which lets Introspector probe its cache
     * with a new BeanInfo for the same class.
     */
    @Override
    public int hashCode() {
        return beanClass.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BeanInfo other = (BeanInfo) obj;
        if (beanClass == null) {
            if (other.beanClass != null) {
                return false;
            }
        }
        else if (!beanClass.equals(other.beanClass)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "BeanInfo [beanClass=" + beanClass + ']';
    }
}
