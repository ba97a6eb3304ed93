package ch.abacus.android.lib.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the layout resource that is set as content of the annotated activity, fragment or view holder when it is
 * created. Inherited, so subclasses without a layout of their own use the one of their superclass.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectContent {

    /** The layout resource id. */
    int value();

}
