package ch.abacus.android.lib.viewmodel.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of the bound object (e.g. the activity) that receives the list adapter set on a
 * component when the form is bound.
 *
 * @see ch.abacus.android.lib.viewmodel.forms.FormAdapter
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindAdapter {

    /** The view id of the component whose adapter is assigned. */
    int ofComponent();
}
