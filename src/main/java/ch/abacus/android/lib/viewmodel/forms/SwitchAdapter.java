/*
 * Binds a Switch to a form field: checked-state changes go through updateInput and finishInput,
 * and refreshed values are written back to the switch, with null shown as off. The adapter listens
 * to the switch only while attached, maps editability to its enabled flag and shows the hint as
 * its label.
 */
package ch.abacus.android.lib.viewmodel.forms;

import android.widget.CompoundButton;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.Switch;

import java.util.Set;

/**
 * Implementation of {@link ComponentAdapter} for {@link Switch} components.
 */
public class SwitchAdapter<ValueType> extends BasicComponentAdapter<Switch, Boolean, ValueType>
		implements Switch.OnCheckedChangeListener {

	public SwitchAdapter(Converter<Boolean, ValueType> converter, Serializer<ValueType, Object> serializer) {
		super(converter, serializer);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Passing true marks this as user input, so both low state flags are set; finishInput then
		// reports the finished change at once and cancels any pending delayed notification.
		updateInput(isChecked, true);
		finishInput();
	}

	@Override
	protected void onAdapterAttached(Switch component) {
		component.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onAdapterDetached(Switch component) {
		// Clearing the listener keeps a detached switch from still feeding values into this
		// adapter.
		component.setOnCheckedChangeListener(null);
	}

	@Override
	protected void onErrorsChanged(Set<ValidationError> errors) {
	}

	@Override
	protected void onInputSet(Boolean value, boolean forced) {
		if (component != null) {
			if (value != null) {
				component.setValue((boolean) value);
			} else {
				component.setValue(false);
			}
		}
	}

	@Override
	protected Boolean getInput() {
		return component != null ? component.getValue() : null;
	}

	@Override
	public void onEditableSet(boolean editable) {
		if (component != null) {
			component.setEnabled(editable);
		}
	}

	@Override
	public boolean isEditable() {
		// Reports false while no switch is attached.
		return component != null && component.isEnabled();
	}

	@Override
	protected void onHintSet(CharSequence hint) {
		super.onHintSet(hint);
		if (component != null) {
			component.setLabel(hint);
		}
	}

	@Override
	protected void onConverterChanged(Converter<Boolean, ValueType> converter) {
		// no action needed here
	}
}
