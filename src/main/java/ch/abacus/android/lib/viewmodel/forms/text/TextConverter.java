/*
 * Passes text through as a String with no trimming, and marks itself as a TEXT converter without
 * extra input filters. Both null and empty text convert to null. A null string converts back to
 * null and not to "", so an empty field round-trips as null.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.InputFilter;
import android.text.TextUtils;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public class TextConverter implements Converter<CharSequence, String> {

    @Override
    public String convert(CharSequence input, Set<ValidationError> errors) {
        // TextUtils.isEmpty treats null and "" alike, so neither yields an empty string.
        return !TextUtils.isEmpty(input) ? input.toString() : null;
    }

    @Override
    public CharSequence convertBack(String input, Set<ValidationError> errors) {
        return input;
    }

    @Override
    public int compareA(CharSequence a, CharSequence b) {
        // Compares by string representation, so different CharSequence types holding the same
        // characters compare equal.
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
