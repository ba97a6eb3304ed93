/*
 * Base for converters whose model and view values share one type: both conversion directions
 * return the input unchanged and report no errors, and both comparison methods use one ordering
 * that a subclass supplies.
 */
package ch.abacus.android.lib.viewmodel.conversion;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public abstract class AbstractNOOPConverter<T> implements Converter<T, T> {
    @Override
    public T convert(T input, Set<ValidationError> errors) {
	return input;
    }

    @Override
    public T convertBack(T input, Set<ValidationError> errors) {
	return input;
    }

    @Override
    public int compareA(T inputA, T inputB) {
	return compare(inputA, inputB);
    }

    @Override
    public int compareB(T inputA, T inputB) {
	return compare(inputA, inputB);
    }

    @Override
    public ConverterType getType() {
	return ConverterType.NOOP;
    }

    @Override
    public InputFilter[] getInputFilters() {
	return EMPTY_INPUT_FILTER_ARRAY;
    }

    /**
     * This is the only hook a subclass must supply; compareA and compareB both return its result.
     */
    protected abstract int compare(T inputA, T inputB);
}
