package ch.abacus.android.lib.viewmodel.annotation;

import ch.abacus.android.lib.viewmodel.serialization.Serializer;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a field of a form data class a value of the form without a component: it is tracked for
 * changes and kept across recreation like the bound inputs.
 *
 * @see ch.abacus.android.lib.viewmodel.forms.FormAdapter
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindProperty {

    /** The serializer used to keep the value across recreation; the default keeps it as it is. */
    Class<? extends Serializer> serializer() default Serializer.class;
}
