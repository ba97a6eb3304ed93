package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Collection;
import java.util.Set;

/**
 * Binds a material {@link TextInputLayout}: the EditText inside it is handled like by an
 * {@link EditTextAdapter}, while hint and errors are shown by the layout.
 */
public class TextInputLayoutAdapter<T> implements ComponentAdapter<TextInputLayout, CharSequence, T> {

    private final EditTextAdapter<T> editTextAdapter;
    private TextInputLayout component;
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
        final EditText editText = component != null ? component.getEditText() : null;
        editTextAdapter.attachTo(editText);
    }

    @Override
    public TextInputLayout getComponent() {
        return component;
    }

    @Override
    public int getState() {
        return editTextAdapter.getState();
    }

    @Override
    public void setState(int state) {
        editTextAdapter.setState(state);
        if (component != null) {
            switch (state & 0xf0) {
            case 0x10:
                component.setVisibility(View.VISIBLE);
                break;
            case 0x20:
                component.setVisibility(View.INVISIBLE);
                break;
            case 0x40:
                component.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void setEditable(boolean editable) {
        editTextAdapter.setEditable(editable);
        if (component != null) {
            component.setEnabled(editable);
        }
    }

    @Override
    public boolean isEditable() {
        return editTextAdapter.isEditable();
    }

    @Override
    public void setVisibility(int visibility) {
        editTextAdapter.setVisibility(visibility);
        if (component != null && visibility >= 0) {
            component.setVisibility(visibility);
        }
    }

    @Override
    public boolean isActive() {
        return component == null || component.isShown();
    }

    @Override
    public void setChangeListener(ChangeListener<T> changeListener) {
        editTextAdapter.setChangeListener(changeListener);
    }

    @Override
    public Converter<CharSequence, T> getConverter() {
        return editTextAdapter.getConverter();
    }

    @Override
    public void setConverter(Converter<CharSequence, T> converter) {
        editTextAdapter.setConverter(converter);
    }

    @Override
    public Serializer<T, Object> getSerializer() {
        return editTextAdapter.getSerializer();
    }

    @Override
    public T getCurrentValue() {
        return isActive() ? editTextAdapter.getCurrentValue() : null;
    }

    @Override
    public void setCurrentValue(T value, boolean userInput, boolean notify) {
        editTextAdapter.setCurrentValue(value, userInput, notify);
    }

    @Override
    public void reset(T initialValue) {
        editTextAdapter.reset(initialValue);
    }

    @Override
    public void resetState(T value) {
        editTextAdapter.resetState(value);
    }

    @Override
    public boolean hasChanged() {
        return editTextAdapter.hasChanged();
    }

    @Override
    public T getValue() {
        return editTextAdapter.getValue();
    }

    @Override
    public boolean isNull() {
        return editTextAdapter.isNull();
    }

    @Override
    public boolean isDefault() {
        return editTextAdapter.isDefault();
    }

    @Override
    public boolean isNullOrDefault() {
        return editTextAdapter.isNullOrDefault();
    }

    @Override
    public void refresh() {
        editTextAdapter.refresh();
    }

    @Override
    public void setErrors(Collection<ValidationError> errors) {
        editTextAdapter.setErrors(errors);
    }

    @Override
    public void setHint(int hintId) {
        setHint(hintId != 0 ? component.getResources().getText(hintId) : null);
    }

    /**
     * The hint is shown by the layout at once.
     */
    @Override
    public void setHint(CharSequence hint) {
        editTextAdapter.setHint(hint);
        if (component != null) {
            component.setHint(hint);
        }
    }

    @Override
    public void setNullable(boolean nullable) {
        editTextAdapter.setNullable(nullable);
    }

    @Override
    public boolean isNullable() {
        return editTextAdapter.isNullable();
    }

    @Override
    public T getInitialValue() {
        return editTextAdapter.getInitialValue();
    }

    @Override
    public void setInitialValue(T value) {
        editTextAdapter.setInitialValue(value);
    }

    @Override
    public T getDefaultValue() {
        return editTextAdapter.getDefaultValue();
    }

    @Override
    public void setDefaultValue(T value) {
        editTextAdapter.setDefaultValue(value);
    }
}
