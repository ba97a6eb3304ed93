package ch.abacus.android.lib.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents that the annotated class and its subclasses must have the given access, because they are instantiated by
 * reflection.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RequireClass {

    /** The access the class must have. */
    Accessibility access() default Accessibility.ANY;

}
