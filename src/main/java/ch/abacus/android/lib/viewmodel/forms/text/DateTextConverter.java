/*
 * Converts between field text and a Date through the DateFormat passed to the constructor, and
 * marks itself as a TEXT converter with no extra input filters. Empty or null text maps to a null
 * date without any error, and a null date maps back to null text. Unparseable text adds one
 * ERROR-severity ValidationError to the caller's set and yields null.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.InputFilter;
import android.text.TextUtils;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;

public class DateTextConverter implements Converter<CharSequence, Date> {

    private final DateFormat format;

    public DateTextConverter(DateFormat format) {
        this.format = format;
    }

    @Override
    public Date convert(CharSequence input, Set<ValidationError> errors) {
        try {
            // DateFormat.parse(String) reads from the start of the text and need not consume all
            // of it, so trailing characters after a valid date can still produce a date.
            return TextUtils.isEmpty(input) ? null : format.parse(input.toString());
        } catch (ParseException e) {
            errors.add(new ValidationError(ValidationError.Severity.ERROR, "parse error"));
        }
        return null;
    }

    @Override
    public CharSequence convertBack(Date input, Set<ValidationError> errors) {
        return input != null ? format.format(input) : null;
    }

    @Override
    public int compareA(CharSequence a, CharSequence b) {
        return Objects.nullSafeStringRepresentationCompare(a, b);
    }

    @Override
    public int compareB(Date a, Date b) {
        return Objects.nullSafeCompare(a, b);
    }

    @Override
    public ConverterType getType() {
        return ConverterType.TEXT;
    }

    @Override
    public InputFilter[] getInputFilters() {
        return EMPTY_INPUT_FILTER_ARRAY;
    }

}
