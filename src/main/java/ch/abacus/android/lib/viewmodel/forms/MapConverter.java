/*
 * Applies a per-value converter to whole maps. Each entry's value goes through the current
 * valueConverter in the requested direction, while keys pass through unchanged, and a null map
 * gives null. Comparison only checks equality.
 */
package ch.abacus.android.lib.viewmodel.forms;

import android.text.InputFilter;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MapConverter<Key, ValueA, ValueB> implements Converter<Map<Key, ValueA>, Map<Key, ValueB>> {
    /**
     * Can be replaced through the setter; each conversion uses the converter set at the time of
     * the call.
     */
    private Converter<ValueA, ValueB> valueConverter;

    public MapConverter(Converter<ValueA, ValueB> valueConverter) {
	this.valueConverter = valueConverter;
    }

    public Converter<ValueA, ValueB> getValueConverter() {
	return valueConverter;
    }

    public void setValueConverter(Converter<ValueA, ValueB> valueConverter) {
	this.valueConverter = valueConverter;
    }

    @Override
    public Map<Key, ValueB> convert(Map<Key, ValueA> input, Set<ValidationError> errors) {
	if (input == null) {
	    return null;
	} else {
	    // LinkedHashMap keeps the input's iteration order. Every entry adds its errors to the same
	    // set, so one bad value does not stop the rest.
	    Map<Key, ValueB> result = new LinkedHashMap<>(input.size());
	    for (Map.Entry<Key, ValueA> e : input.entrySet()) {
		result.put(e.getKey(), valueConverter.convert(e.getValue(), errors));
	    }
	    return result;
	}
    }

    @Override
    public Map<Key, ValueA> convertBack(Map<Key, ValueB> input, Set<ValidationError> errors) {
	if (input == null) {
	    return null;
	} else {
	    Map<Key, ValueA> result = new LinkedHashMap<>(input.size());
	    for (Map.Entry<Key, ValueB> e : input.entrySet()) {
		result.put(e.getKey(), valueConverter.convertBack(e.getValue(), errors));
	    }
	    return result;
	}
    }

    @Override
    public int compareA(Map<Key, ValueA> inputA, Map<Key, ValueA> inputB) {
	// Returns 0 for equal maps and -1 otherwise, so it reports equality but no ordering, and
	// swapping the arguments gives the same result.
	return Objects.nullSafeEquals(inputA, inputB) ? 0 : -1;
    }

    @Override
    public int compareB(Map<Key, ValueB> inputA, Map<Key, ValueB> inputB) {
	return Objects.nullSafeEquals(inputA, inputB) ? 0 : -1;
    }

    @Override
    public ConverterType getType() {
	// Reports NOOP whatever type the value converter itself reports.
	return ConverterType.NOOP;
    }

    @Override
    public InputFilter[] getInputFilters() {
	return EMPTY_INPUT_FILTER_ARRAY;
    }
}
