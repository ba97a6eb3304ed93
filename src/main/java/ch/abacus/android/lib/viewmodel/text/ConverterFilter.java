package ch.abacus.android.lib.viewmodel.text;

import android.text.InputFilter;
import android.text.Spanned;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.HashSet;
import java.util.Set;

/**
 * Rejects edits of a text whose result the converter cannot convert without errors, so a field
 * only ever holds text that is valid input, e.g. no letters in a number and no fourth decimal
 * place where three are allowed.
 * <p>
 * Deletions and the replacement of the whole text (as by {@code setText}) are always accepted, so
 * a value set from code is never swallowed and the user can always clear the field.
 */
public class ConverterFilter<T> implements InputFilter {

    private final Converter<CharSequence, T> converter;

    public ConverterFilter(Converter<CharSequence, T> converter) {
        this.converter = converter;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        final boolean deletion = start == end;
        final boolean wholeText = dstart == 0 && dend == dest.length();
        if (deletion || wholeText) {
            return null;
        }
        final StringBuilder result = new StringBuilder(dest.length() - (dend - dstart) + (end - start));
        result.append(dest, 0, dstart).append(source, start, end).append(dest, dend, dest.length());

        final Set<ValidationError> errors = new HashSet<>();
        converter.convert(result, errors);
        // Returning null keeps the edit; returning the replaced part of dest undoes it.
        return errors.isEmpty() ? null : dest.subSequence(dstart, dend);
    }
}
