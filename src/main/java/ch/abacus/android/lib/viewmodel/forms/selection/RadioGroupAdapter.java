/*
 * Connects a RadioGroup to a form field whose raw input is the checked button's view id, converted
 * to T. A check change in the group calls onCheckedChanged, which reports the id as user input and
 * finishes it. A value from the form checks that id, and null clears the group. Editable state is
 * applied to the group and to each direct child button.
 */
package ch.abacus.android.lib.viewmodel.forms.selection;

import android.widget.RadioGroup;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public class RadioGroupAdapter<T> extends BasicComponentAdapter<RadioGroup, Integer, T> implements RadioGroup.OnCheckedChangeListener {

    public RadioGroupAdapter(Converter<Integer, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // When the group is cleared, RadioGroup reports checkedId as -1, so a cleared group also
        // arrives here as an input of -1.
        updateInput(checkedId, true);
        finishInput();
    }

    @Override
    protected void onAdapterAttached(RadioGroup component) {
        component.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onAdapterDetached(RadioGroup component) {
        component.setOnCheckedChangeListener(null);
    }

    @Override
    protected void onInputSet(Integer input, boolean fromUser) {
        if (component != null) {
            if (input != null) {
                // input must be the view id of a button in this group; the converter decides which
                // id stands for which T.
                component.check(input);
            } else {
                // After a clear, getInput returns -1, not null, because getCheckedRadioButtonId
                // returns -1 when nothing is checked.
                component.clearCheck();
            }
        }
    }

    @Override
    protected Integer getInput() {
        return component != null ? component.getCheckedRadioButtonId() : null;
    }

    @Override
    protected void onConverterChanged(Converter<Integer, T> converter) {

    }

    @Override
    protected void onErrorsChanged(Set<ValidationError> errors) {

    }

    @Override
    public void onEditableSet(boolean editable) {
        if (component != null) {
            component.setEnabled(editable);
            // ViewGroup.setEnabled does not reach the children, so each direct child is set by
            // hand. Views nested deeper are not touched.
            for (int i = 0; i < component.getChildCount(); ++i) {
                component.getChildAt(i).setEnabled(editable);
            }
        }
    }

    @Override
    public boolean isEditable() {
        // Only the group's own flag is read; onEditableSet keeps it in step with the children.
        return component != null && component.isEnabled();
    }
}
