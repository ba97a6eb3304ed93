/*
 * Parses trimmed text into an int within the bounds and formats it back with Integer.toString.
 * Failures never throw: convert returns null and adds a message to the optional error set. The
 * lower bound also picks the converter type.
 */
package ch.abacus.android.lib.viewmodel.conversion.numeric;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Converts text of whole numbers into an Integer within {@code [minValue, maxValue]} and back.
 */
public class IntegerConverter implements Converter<CharSequence, Integer> {

    private final boolean nullable;
    private final int minValue;
    private final int maxValue;

    /**
     * @param nullable if empty text is accepted as no value; otherwise it is an error
     * @param minValue smallest value accepted
     * @param maxValue largest value accepted
     */
    public IntegerConverter(boolean nullable, int minValue, int maxValue) {
        this.nullable = nullable;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public Integer convert(CharSequence input, Set<ValidationError> errors) {
        final String text = input != null ? input.toString().trim() : "";
        if (text.isEmpty() || text.equals("-")) {
            // A lone minus sign is the start of a negative number and stands for no value yet.
            if (!nullable && text.isEmpty()) {
                addError(errors, "Value required");
            }
            return null;
        }
        final long value;
        try {
            // A leading '+' is refused even though Long.parseLong accepts it. Eleven characters
            // hold every int, "-2147483648" being the longest, so longer text is reported as a
            // format error.
            if (text.startsWith("+") || text.length() > 11) {
                throw new NumberFormatException(text);
            }
            // Parsing as long lets values just outside int range, e.g. "3000000000", reach the
            // bound checks and get a range message rather than a format error.
            value = Long.parseLong(text, 10);
        } catch (NumberFormatException e) {
            addError(errors, "Invalid number format");
            return null;
        }
        if (value < minValue) {
            addError(errors, "Value must not be less than " + minValue);
            return null;
        }
        if (value > maxValue) {
            addError(errors, "Value must not be greater than " + maxValue);
            return null;
        }
        // The cast is exact because value has passed both int bounds.
        return (int) value;
    }

    @Override
    public CharSequence convertBack(Integer input, Set<ValidationError> errors) {
        return input != null ? Integer.toString(input) : null;
    }

    /**
     * With a null set, failures show only as the null result of convert.
     */
    private static void addError(Set<ValidationError> errors, String message) {
        if (errors != null) {
            errors.add(new ValidationError(ValidationError.Severity.ERROR, message));
        }
    }

    @Override
    public int compareA(CharSequence inputA, CharSequence inputB) {
        // Identical references, including two nulls, are equal, and null sorts first; the texts
        // are compared as strings, so "10" sorts before "9".
        if (inputA == inputB) {
            return 0;
        } else if (inputA == null) {
            return -1;
        } else if (inputB == null) {
            return 1;
        }
        return inputA.toString().compareTo(inputB.toString());
    }

    @Override
    public int compareB(Integer inputA, Integer inputB) {
        // == compares Integer references, so equal values in distinct objects fall through to
        // compareTo.
        if (inputA == inputB) {
            return 0;
        } else if (inputA == null) {
            return -1;
        } else if (inputB == null) {
            return 1;
        }
        return inputA.compareTo(inputB);
    }

    @Override
    public ConverterType getType() {
        // minValue 0 gives UNSIGNED_INTEGER; minValue -1 gives SIGNED_INTEGER.
        return minValue >= 0 ? ConverterType.UNSIGNED_INTEGER : ConverterType.SIGNED_INTEGER;
    }

    @Override
    public InputFilter[] getInputFilters() {
        return Converter.EMPTY_INPUT_FILTER_ARRAY;
    }
}
