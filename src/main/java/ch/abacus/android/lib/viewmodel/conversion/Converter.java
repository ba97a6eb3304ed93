package ch.abacus.android.lib.viewmodel.conversion;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Converts between the value a component shows or takes as input ({@code A}) and the value kept in
 * the view model ({@code B}), in both directions.
 *
 * @param <A> the input type of the component, e.g. CharSequence for a text field
 * @param <B> the value type of the view model
 */
public interface Converter<A, B> {

    InputFilter[] EMPTY_INPUT_FILTER_ARRAY = new InputFilter[0];

    /**
     * Converts an input into a model value. Problems are added to {@code errors}.
     *
     * @param input  the input, may be null
     * @param errors receives conversion errors; may be null if the caller is not interested
     * @return the model value, or null if there is none or the input could not be converted
     */
    B convert(A input, Set<ValidationError> errors);

    /**
     * Converts a model value back into an input.
     *
     * @param input  the model value, may be null
     * @param errors receives conversion errors; may be null if the caller is not interested
     * @return the input representing the value
     */
    A convertBack(B input, Set<ValidationError> errors);

    /**
     * Compares two inputs. Zero means both stand for the same value.
     */
    int compareA(A inputA, A inputB);

    /**
     * Compares two model values. Zero means both are the same value.
     */
    int compareB(B inputA, B inputB);

    /**
     * @return the kind of input this converter expects, which selects input type and keyboard
     */
    ConverterType getType();

    /**
     * @return the filters a text input applies before its text reaches {@link #convert}
     */
    InputFilter[] getInputFilters();
}
