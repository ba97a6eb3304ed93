package ch.abacus.android.lib.viewmodel.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of the bound object (e.g. the activity) without parameters that creates the list
 * adapter of a component when the form is bound.
 *
 * @see ch.abacus.android.lib.viewmodel.forms.FormAdapter
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProvidesAdapter {

    /** The view id of the component the adapter is made for. */
    int forComponent();
}
