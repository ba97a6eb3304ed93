package ch.abacus.android.lib.viewmodel.forms.text;

import android.view.View;

import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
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
public class InputLayoutAdapter<InputType, T> extends LayoutAdapter<InputLayout, InputType, T> {

    private final ComponentAdapter<View, InputType, T> inputAdapter;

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
    protected ComponentAdapter<?, InputType, T> input() {
        return inputAdapter;
    }

    @Override
    protected void showHint(CharSequence hint) {
        component.setHint(hint);
    }

    @Override
    public void setErrors(Collection<ValidationError> errors) {
        super.setErrors(errors);
        if (component != null) {
            component.setError(errors != null ? ValidationError.createErrorText(new LinkedHashSet<>(errors)) : null);
        }
    }
}
