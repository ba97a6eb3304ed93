/*
 * Converts text to a String with surrounding whitespace removed in both directions, as a TEXT
 * converter with no extra input filters. Only null or empty text becomes null.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.InputFilter;
import android.text.TextUtils;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public class TrimmedTextConverter implements Converter<CharSequence, String> {

    @Override
    public String convert(CharSequence input, Set<ValidationError> errors) {
        // Whitespace-only text is not empty for TextUtils, so "  " becomes "" rather than null,
        // while " ab " becomes "ab".
        return !TextUtils.isEmpty(input) ? input.toString().trim() : null;
    }

    @Override
    public CharSequence convertBack(String input, Set<ValidationError> errors) {
        // Trimming again on the way back lets a value set from code display without surrounding
        // spaces.
        return input != null ? input.trim() : null;
    }

    @Override
    public int compareA(CharSequence a, CharSequence b) {
        return Objects.nullSafeStringRepresentationCompare(a, b);
    }

    @Override
    public int compareB(String a, String b) {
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
