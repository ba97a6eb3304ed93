/*
 * Keeps a CompoundButton's checked state and a Boolean form field in step in both directions.
 * Attaching registers this adapter as the button's listener, and detaching clears it. A user
 * toggle arrives in onCheckedChanged, which reports the new state with fromUser true and completes
 * the input at once. A value pushed from the form goes through onInputSet. That method writes the
 * button with the listener removed, so the write is not echoed back as user input.
 */
package ch.abacus.android.lib.viewmodel.forms.selection;

import android.widget.CompoundButton;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public class CompoundButtonAdapter extends BasicComponentAdapter<CompoundButton, Boolean, Boolean> implements CompoundButton.OnCheckedChangeListener {

    public CompoundButtonAdapter(Converter<Boolean, Boolean> converter, Serializer<Boolean, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener is cleared while onInputSet calls setChecked, so programmatic changes
        // do not arrive here.
        updateInput(isChecked, true);
        // Every single toggle is treated as a finished edit, so updateInput and finishInput run as
        // a pair on each change.
        finishInput();
    }

    @Override
    protected void onAdapterAttached(CompoundButton component) {
        component.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onAdapterDetached(CompoundButton component) {
        component.setOnCheckedChangeListener(null);
    }

    @Override
    protected void onInputSet(Boolean input, boolean fromUser) {
        if (component != null) {
            // Without this, setChecked would call onCheckedChanged, and the model's own value
            // would come back flagged as user input and be finished a second time.
            component.setOnCheckedChangeListener(null);
            if (input != null) {
                component.setChecked(input);
            } else {
                // A null input is shown as unchecked, so a later getInput returns false, not null.
                component.setChecked(false);
            }
            // The listener goes back on only while a view is attached, matching what
            // onAdapterAttached registered.
            component.setOnCheckedChangeListener(this);
        }
    }

    @Override
    protected Boolean getInput() {
        // null means only that no view is attached, since isChecked itself always yields true or
        // false.
        return component != null ? component.isChecked() : null;
    }

    @Override
    protected void onConverterChanged(Converter<Boolean, Boolean> converter) {

    }

    @Override
    protected void onErrorsChanged(Set<ValidationError> errors) {

    }

    @Override
    public void onEditableSet(boolean editable) {
        if (component != null) {
            component.setEnabled(editable);
        }
    }

    @Override
    public boolean isEditable() {
        // Reads the view's enabled flag, which is the only place onEditableSet keeps this state.
        return component != null && component.isEnabled();
    }
}
