package ch.abacus.android.lib.viewmodel.forms.text;

import android.view.View;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.InputLayout;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Binds an {@link InputLayout} by handing its input view to another adapter. Values, conversion
 * and change tracking stay with that adapter; hint, errors and visibility are shown on the
 * layout.
 *
 * @param <InputType> the input type of the wrapped adapter
 * @param <T>         the value type
 */
public class InputLayoutAdapter<InputType, T> implements ComponentAdapter<InputLayout, InputType, T> {

    private final ComponentAdapter<View, InputType, T> inputAdapter;
    private InputLayout component;

    /**
     * @param inputAdapter the adapter for the view inside the layout
     */
    @SuppressWarnings("unchecked")
    public InputLayoutAdapter(ComponentAdapter<? extends View, InputType, T> inputAdapter) {
        this.inputAdapter = (ComponentAdapter<View, InputType, T>) inputAdapter;
    }

    @Override
    public void attachTo(InputLayout component) {
        this.component = component;
        inputAdapter.attachTo(component != null ? component.getInputView() : null);
    }

    @Override
    public InputLayout getComponent() {
        return component;
    }

    @Override
    public int getState() {
        return inputAdapter.getState();
    }

    @Override
    public void setState(int state) {
        inputAdapter.setState(state);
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
        inputAdapter.setEditable(editable);
        if (component != null) {
            component.setEnabled(editable);
        }
    }

    @Override
    public boolean isEditable() {
        return inputAdapter.isEditable();
    }

    @Override
    public void setVisibility(int visibility) {
        inputAdapter.setVisibility(visibility);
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
        inputAdapter.setChangeListener(changeListener);
    }

    @Override
    public Converter<InputType, T> getConverter() {
        return inputAdapter.getConverter();
    }

    @Override
    public void setConverter(Converter<InputType, T> converter) {
        inputAdapter.setConverter(converter);
    }

    @Override
    public Serializer<T, Object> getSerializer() {
        return inputAdapter.getSerializer();
    }

    @Override
    public T getCurrentValue() {
        return isActive() ? inputAdapter.getCurrentValue() : null;
    }

    @Override
    public void setCurrentValue(T value, boolean userInput, boolean notify) {
        inputAdapter.setCurrentValue(value, userInput, notify);
    }

    @Override
    public void reset(T initialValue) {
        inputAdapter.reset(initialValue);
    }

    @Override
    public void resetState(T value) {
        inputAdapter.resetState(value);
    }

    @Override
    public boolean hasChanged() {
        return inputAdapter.hasChanged();
    }

    @Override
    public T getValue() {
        return inputAdapter.getValue();
    }

    @Override
    public boolean isNull() {
        return inputAdapter.isNull();
    }

    @Override
    public boolean isDefault() {
        return inputAdapter.isDefault();
    }

    @Override
    public boolean isNullOrDefault() {
        return inputAdapter.isNullOrDefault();
    }

    @Override
    public void refresh() {
        inputAdapter.refresh();
    }

    @Override
    public void setErrors(Collection<ValidationError> errors) {
        inputAdapter.setErrors(errors);
        if (component != null) {
            component.setError(errors != null ? ValidationError.createErrorText(new LinkedHashSet<>(errors)) : null);
        }
    }

    @Override
    public void setHint(int hintId) {
        setHint(hintId != 0 ? component.getResources().getText(hintId) : null);
    }

    @Override
    public void setHint(CharSequence hint) {
        inputAdapter.setHint(hint);
        if (component != null) {
            component.setHint(hint);
        }
    }

    @Override
    public void setNullable(boolean nullable) {
        inputAdapter.setNullable(nullable);
    }

    @Override
    public boolean isNullable() {
        return inputAdapter.isNullable();
    }

    @Override
    public T getInitialValue() {
        return inputAdapter.getInitialValue();
    }

    @Override
    public void setInitialValue(T value) {
        inputAdapter.setInitialValue(value);
    }

    @Override
    public T getDefaultValue() {
        return inputAdapter.getDefaultValue();
    }

    @Override
    public void setDefaultValue(T value) {
        inputAdapter.setDefaultValue(value);
    }
}
