package ch.abacus.android.lib.viewmodel.conversion.numeric;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

/**
 * Converts decimal text into an unscaled Long with {@link #getScale()} decimal places and back.
 * Example with scale 3 and 2 fraction digits: "12.5" becomes 12500, and 12345 is shown as
 * "12.35". The decimal separator is '.', a ',' typed instead is accepted as well.
 */
public class LongFixedPointConverter implements FixedPointConverter<CharSequence, Long> {

    public static final int DEFAULT_SCALE = 2;

    private final boolean acceptFraction;
    private final Long minValue;
    private final Long maxValue;
    private final int scale;
    private int fractionDigits;

    /**
     * Accepts fractions, has no bounds, and uses {@link #DEFAULT_SCALE} for both the stored and
     * the shown decimal places.
     */
    public LongFixedPointConverter() {
        this(true, null, null, DEFAULT_SCALE, DEFAULT_SCALE);
    }

    /**
     * @param acceptFraction if decimal places may be typed at all
     * @param minValue       smallest unscaled value accepted, or null for no lower bound
     * @param maxValue       largest unscaled value accepted, or null for no upper bound
     * @param scale          decimal places of the unscaled model value
     * @param fractionDigits decimal places shown and accepted in the text
     */
    public LongFixedPointConverter(boolean acceptFraction, Long minValue, Long maxValue, int scale, int fractionDigits) {
        this.acceptFraction = acceptFraction;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.scale = scale;
        this.fractionDigits = fractionDigits;
    }

    protected void setFractionDigits(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    @Override
    public Long convert(CharSequence input, Set<ValidationError> errors) {
        final String text = input != null ? input.toString().trim().replace(',', '.') : "";
        // Empty text and the first characters of a number ("-", ".", "-.") stand for no value.
        if (text.isEmpty() || text.equals("-") || text.equals(".") || text.equals("-.")) {
            return null;
        }
        final BigDecimal decimal;
        try {
            decimal = new BigDecimal(text);
        } catch (NumberFormatException e) {
            addError(errors, "Invalid number format");
            return null;
        }
        if (text.indexOf('e') >= 0 || text.indexOf('E') >= 0 || text.startsWith("+")) {
            addError(errors, "Invalid number format");
            return null;
        }
        final int digits = acceptFraction ? Math.min(fractionDigits, scale) : 0;
        if (decimal.scale() > digits) {
            addError(errors, digits == 0 ? "No decimal places allowed" : "At most " + digits + " decimal places allowed");
            return null;
        }
        final BigDecimal unscaled = decimal.movePointRight(scale).setScale(0, RoundingMode.HALF_UP);
        if (unscaled.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0 || unscaled.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0) {
            addError(errors, "Value out of range");
            return null;
        }
        final long value = unscaled.longValue();
        if (minValue != null && value < minValue) {
            addError(errors, "Value must not be less than " + format(minValue));
            return null;
        }
        if (maxValue != null && value > maxValue) {
            addError(errors, "Value must not be greater than " + format(maxValue));
            return null;
        }
        return value;
    }

    @Override
    public CharSequence convertBack(Long input, Set<ValidationError> errors) {
        return input != null ? format(input) : null;
    }

    /**
     * Formats an unscaled value with the shown number of decimal places, rounding half up.
     */
    private String format(long value) {
        return BigDecimal.valueOf(value, scale).setScale(acceptFraction ? fractionDigits : 0, RoundingMode.HALF_UP).toPlainString();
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

    @Override
    public int compareB(Long inputA, Long inputB) {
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
        final boolean unsigned = minValue != null && minValue >= 0;
        if (acceptFraction && fractionDigits > 0) {
            return unsigned ? ConverterType.UNSIGNED_DECIMAL : ConverterType.SIGNED_DECIMAL;
        } else {
            return unsigned ? ConverterType.UNSIGNED_INTEGER : ConverterType.SIGNED_INTEGER;
        }
    }

    @Override
    public InputFilter[] getInputFilters() {
        return Converter.EMPTY_INPUT_FILTER_ARRAY;
    }

    @Override
    public int getScale() {
        return scale;
    }
}
