package ch.abacus.android.lib.util.beans;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * Describes a property of a bean class, found by the {@link Introspector} from its getter and setter methods.
 */
public interface PropertyDescriptor {

    String getPropertyName();

    /**
     * Returns the type of the property: the return type of the getter, else the parameter type of the setter.
     */
    Class<?> getPropertyType();

    /** True if the property has a getter. */
    boolean isReadable();

    /** True if the property has a setter. */
    boolean isWriteable();

    /** Returns the getter, or null. */
    Method getReadMethod();

    /** Returns the setter, or null. */
    Method getWriteMethod();

    /**
     * Sets the property of the bean through the setter.
     *
     * @throws IllegalStateException if the setter fails
     */
    void setPropertyValue(Object bean, Object value);

    /**
     * Returns the property of the bean through the getter.
     *
     * @throws IllegalStateException if the getter fails
     */
    Object getPropertyValue(Object bean);

    /** Returns the annotations of the getter and the setter. */
    Set<Annotation> getAnnotations();

    /** Returns the annotation of the type on the getter or the setter, or null. */
    <AnnotationType extends Annotation> AnnotationType getAnnotation(Class<AnnotationType> type);

    /** Returns an id of the property that is unique across bean classes: type, bean class and name. */
    String toFullyQualifiedId();

}
