package ch.abacus.android.lib.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents that the annotated class and its subclasses must declare a constructor with the given parameters and
 * access, because they are instantiated by reflection through that constructor.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RequireConstructor {

    /** The access the constructor must have. */
    Accessibility access() default Accessibility.ANY;

    /** How the parameter types are compared. */
    Assignability assignability() default Assignability.EXACT;

    /** The parameter types of the constructor. */
    Class<?>[] params();

}
