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
 * Binds a field of a form data class to an input component of the form.
 *
 * @see ch.abacus.android.lib.viewmodel.forms.FormAdapter
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindInput {

    /** The view id of the component. */
    int component();

    /**
     * The converter between the component's input and the field value, created through its no-arg
     * constructor. For text components of String fields the default means plain text conversion.
     */
    Class<? extends Converter> converter() default NOOPConverter.class;

    /**
     * The adapter binding the component, created through its (Converter, Serializer) constructor.
     * The default chooses the adapter by the type of the component.
     */
    Class<? extends ComponentAdapter> componentAdapter() default ComponentAdapter.class;

    /**
     * The serializer used to keep the value across recreation. The default keeps the value as it
     * is, which must then be Parcelable or Serializable.
     */
    Class<? extends Serializer> serializer() default Serializer.class;
}
