/*
 * Connects a Spinner to a form field whose raw and converted types are both T, with the spinner's
 * items as the values. A user selection arrives as a position. The item at that position is
 * fetched from the spinner's adapter, reported as user input and finished. onNothingSelected
 * reports null instead. A value from the form is found in the adapter by the converter's compareB,
 * then selected. Editable state is the spinner's enabled flag.
 */
package ch.abacus.android.lib.viewmodel.forms.selection;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public class SpinnerAdapter<T> extends BasicComponentAdapter<Spinner, T, T> implements AdapterView.OnItemSelectedListener {

    public SpinnerAdapter(Converter<T, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (component != null) {
            // The item is looked up by position and cast without a check, so the adapter's items
            // must be of type T.
            T data = (T) component.getAdapter().getItem(position);
            updateInput(data, true);
            finishInput();
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // A vanished selection, such as after the adapter is emptied, is reported as a null input.
        updateInput(null, true);
        finishInput();
    }

    @Override
    protected void onAdapterAttached(Spinner component) {
        component.setOnItemSelectedListener(this);
    }

    @Override
    protected void onAdapterDetached(Spinner component) {
        component.setOnItemSelectedListener(null);
    }

    @Override
    protected void onInputSet(T input, boolean fromUser) {
        if (component != null) {
            android.widget.SpinnerAdapter adapter = component.getAdapter();
            if (adapter != null) {
                // Position 0 is the fallback. Example: with items A, B, C, an input D that matches
                // none, or a null input, selects A.
                int selection = 0;
                if (input != null) {
                    //Compare the values of the adapter with the current one and select the right position
                    for (int i = 0; i < adapter.getCount(); i++) {
                        T item = (T) adapter.getItem(i);
                        // A compareB result of 0 counts as a match, and the loop stops at the
                        // first match. If two items compare equal, the earlier one is selected.
                        if (getConverter().compareB(item, input) == 0) {
                            selection = i;
                            break;
                        }
                    }
                }
                // An empty adapter has no position 0, so the selection is left alone.
                if (adapter.getCount() > 0) {
                    component.setSelection(selection);
                }
            }
        }
    }

    @Override
    protected T getInput() {
        // getSelectedItem returns null when nothing is selected, so null here can mean either no
        // view or no selection.
        return component != null ?
                (T) component.getSelectedItem()
                : null;
    }

    @Override
    protected void onConverterChanged(Converter<T, T> converter) {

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
        return component != null && component.isEnabled();
    }
}
