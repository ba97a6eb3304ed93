package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.TextUtils;
import android.widget.EditText;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Set;

/**
 * Binds a material {@link TextInputLayout}: the EditText inside it is handled like by an
 * {@link EditTextAdapter}, while hint and errors are shown by the layout.
 */
public class TextInputLayoutAdapter<T> extends LayoutAdapter<TextInputLayout, CharSequence, T> {

    private final EditTextAdapter<T> editTextAdapter;
    private CharSequence shownError;

    public TextInputLayoutAdapter(EditTextAdapter.InputMode mode, Converter<CharSequence, T> converter, Serializer<T, Object> serializer) {
        this.editTextAdapter = new EditTextAdapter<T>(mode, converter, serializer) {
            @Override
            protected void onErrorsChanged(Set<ValidationError> errors) {
                final TextInputLayout layout = TextInputLayoutAdapter.this.component;
                final CharSequence text = ValidationError.createErrorText(errors);
                // The layout is only touched when the errors change, so an error set on it by
                // other code is not cleared on every keystroke.
                if (layout != null && !TextUtils.equals(text, shownError)) {
                    shownError = text;
                    layout.setError(text);
                    layout.setErrorEnabled(text != null);
                }
            }

            @Override
            public void onHintSet(CharSequence hint) {
                final TextInputLayout layout = TextInputLayoutAdapter.this.component;
                if (layout != null) {
                    layout.setHint(hint);
                }
            }
        };
    }

    @Override
    public void attachTo(TextInputLayout component) {
        this.component = component;
        shownError = null;
        final EditText editText = component != null ? component.getEditText() : null;
        editTextAdapter.attachTo(editText);
    }

    @Override
    protected ComponentAdapter<?, CharSequence, T> input() {
        return editTextAdapter;
    }

    /**
     * The hint is shown by the layout at once.
     */
    @Override
    protected void showHint(CharSequence hint) {
        component.setHint(hint);
    }
}
