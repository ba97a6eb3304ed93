package ch.abacus.android.lib.viewmodel.conversion.numeric;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.math.BigDecimal;
import java.util.Set;

/**
 * Converts decimal text into a BigDecimal and back. The separator is '.', a ',' typed instead is
 * accepted as well. Values keep the decimal places typed, up to {@code scale}.
 */
public class BigDecimalConverter implements Converter<CharSequence, BigDecimal> {

    private final boolean acceptFraction;
    private final BigDecimal minValue;
    private final BigDecimal maxValue;
    private final int scale;

    /**
     * @param acceptFraction if decimal places may be typed at all
     * @param minValue       smallest value accepted, or null for no lower bound
     * @param maxValue       largest value accepted, or null for no upper bound
     * @param scale          most decimal places accepted
     */
    public BigDecimalConverter(boolean acceptFraction, BigDecimal minValue, BigDecimal maxValue, int scale) {
        this.acceptFraction = acceptFraction;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.scale = scale;
    }

    @Override
    public BigDecimal convert(CharSequence input, Set<ValidationError> errors) {
        final String text = input != null ? input.toString().trim().replace(',', '.') : "";
        // Empty text and the first characters of a number ("-", ".", "-.") stand for no value.
        if (text.isEmpty() || text.equals("-") || text.equals(".") || text.equals("-.")) {
            return null;
        }
        final BigDecimal value;
        try {
            if (text.indexOf('e') >= 0 || text.indexOf('E') >= 0 || text.startsWith("+")) {
                throw new NumberFormatException(text);
            }
            value = new BigDecimal(text);
        } catch (NumberFormatException e) {
            addError(errors, "Invalid number format");
            return null;
        }
        final int digits = acceptFraction ? scale : 0;
        if (value.scale() > digits) {
            addError(errors, digits == 0 ? "No decimal places allowed" : "At most " + digits + " decimal places allowed");
            return null;
        }
        if (minValue != null && value.compareTo(minValue) < 0) {
            addError(errors, "Value must not be less than " + minValue.toPlainString());
            return null;
        }
        if (maxValue != null && value.compareTo(maxValue) > 0) {
            addError(errors, "Value must not be greater than " + maxValue.toPlainString());
            return null;
        }
        return value;
    }

    @Override
    public CharSequence convertBack(BigDecimal input, Set<ValidationError> errors) {
        return input != null ? input.toPlainString() : null;
    }

    private static void addError(Set<ValidationError> errors, String message) {
        if (errors != null) {
            errors.add(new ValidationError(ValidationError.Severity.ERROR, message));
        }
    }

    @Override
    public int compareA(CharSequence inputA, CharSequence inputB) {
        if (inputA == inputB) {
            return 0;
        } else if (inputA == null) {
            return -1;
        } else if (inputB == null) {
            return 1;
        }
        return inputA.toString().compareTo(inputB.toString());
    }

    /**
     * Compares numerically, so 1.5 and 1.50 are the same value.
     */
    @Override
    public int compareB(BigDecimal inputA, BigDecimal inputB) {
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
        final boolean unsigned = minValue != null && minValue.signum() >= 0;
        if (acceptFraction && scale > 0) {
            return unsigned ? ConverterType.UNSIGNED_DECIMAL : ConverterType.SIGNED_DECIMAL;
        } else {
            return unsigned ? ConverterType.UNSIGNED_INTEGER : ConverterType.SIGNED_INTEGER;
        }
    }

    @Override
    public InputFilter[] getInputFilters() {
        return Converter.EMPTY_INPUT_FILTER_ARRAY;
    }
}
