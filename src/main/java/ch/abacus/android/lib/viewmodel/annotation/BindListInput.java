package ch.abacus.android.lib.viewmodel.annotation;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field of a form data class to a component whose value is chosen from the items of a
 * list adapter, such as a Spinner or an ItemView. The list adapter is taken from a method of the
 * bound object annotated with {@link ProvidesAdapter} for the component, or else created from
 * {@link #listAdapter()}.
 *
 * @see ch.abacus.android.lib.viewmodel.forms.FormAdapter
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindListInput {

    /** The view id of the component. */
    int component();

    /** The type of list adapter, created through a (Context) constructor if nothing provides one. */
    Class<?> listAdapter();

    /** The converter between the selected item and the field value. */
    Class<? extends Converter> converter() default NOOPConverter.class;

    /** The adapter binding the component; the default chooses it by the type of the component. */
    Class<? extends ComponentAdapter> componentAdapter() default ComponentAdapter.class;

    /** The serializer used to keep the value across recreation; the default keeps it as it is. */
    Class<? extends Serializer> serializer() default Serializer.class;
}
