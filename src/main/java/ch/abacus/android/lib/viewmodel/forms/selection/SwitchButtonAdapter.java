/*
 * Connects the library's Switch widget to a Boolean form field through its setValue and getValue
 * methods. Attaching registers this adapter as the switch's listener, and detaching clears it. A
 * user change arrives in onCheckedChanged with a CompoundButton and is reported as user input,
 * then finished. A value from the form is written with setValue, and null is shown as off.
 * Editable state is the switch's enabled flag.
 */
package ch.abacus.android.lib.viewmodel.forms.selection;

import android.widget.CompoundButton;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.Switch;

import java.util.Set;

public class SwitchButtonAdapter extends BasicComponentAdapter<Switch, Boolean, Boolean> implements Switch.OnCheckedChangeListener {

    public SwitchButtonAdapter(Converter<Boolean, Boolean> converter, Serializer<Boolean, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each change is reported with fromUser true and finished at once, so a toggle is one
        // complete edit.
        updateInput(isChecked, true);
        finishInput();
    }

    @Override
    protected void onAdapterAttached(Switch component) {
        component.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onAdapterDetached(Switch component) {
        component.setOnCheckedChangeListener(null);
    }

    @Override
    protected void onInputSet(Boolean input, boolean fromUser) {
        if (component != null) {
            if (input != null) {
                component.setValue(input);
            } else {
                // A null input is shown as off, so the field's null and false look the same on
                // screen.
                component.setValue(false);
            }
        }
    }

    @Override
    protected Boolean getInput() {
        // null here means only that no view is attached.
        return component != null ? component.getValue() : null;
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
        // A detached adapter counts as not editable.
        return component != null && component.isEnabled();
    }
}
