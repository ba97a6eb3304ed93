/*
 * Connects an ItemView to a form field whose raw and converted types are both T. The selected item
 * is held by the ItemView's own ItemView.Adapter, not by the view. Both writes from the form
 * (onInputSet) and reads (getInput) go through that adapter. With no adapter set, writes are
 * dropped and reads give null. A selection in the view arrives in onItemSet, which reports it as
 * user input and finishes it.
 */
package ch.abacus.android.lib.viewmodel.forms.selection;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.ItemView;

import java.util.Set;

public class ItemViewAdapter<T> extends BasicComponentAdapter<ItemView, T, T> implements ItemView.OnItemSelectedListener {

    public ItemViewAdapter(Converter<T, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    protected void onAdapterAttached(ItemView component) {
        component.setOnItemSelectedListener(this);
    }

    @Override
    protected void onAdapterDetached(ItemView component) {
        component.setOnItemSelectedListener(null);
    }

    @Override
    protected void onInputSet(T input, boolean fromUser) {
        if (component != null) {
            ItemView.Adapter adapter = component.getAdapter();
            if (adapter != null) {
                // The listener stays registered during this write, unlike the listener handling in
                // CompoundButtonAdapter.
                adapter.setItem(input);
            }
        }
    }

    @Override
    protected T getInput() {
        T data = null;
        if (component != null) {
            ItemView.Adapter adapter = component.getAdapter();
            Object selectedValue = adapter != null ? adapter.getItem() : null;
            // The cast is unchecked because of erasure. An item of the wrong type does not fail
            // here; it fails later, where the value is used as a T.
            data = (T) selectedValue;
        }
        return data;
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

    @Override
    public void onItemSet(ItemView itemView, Object item) {
        // The item comes in as Object and is cast without a check, as in getInput.
        updateInput((T) item, true);
        finishInput();
    }
}
