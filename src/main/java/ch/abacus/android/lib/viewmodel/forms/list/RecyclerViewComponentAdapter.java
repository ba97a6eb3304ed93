/*
 * Connects a RecyclerView to a form field whose raw input is an Integer, converted to T by the
 * converter passed in. Touch callbacks from RecyclerView.OnItemTouchListener are part of this
 * class, but none of them consumes a gesture. The editable state lives only in the view's enabled
 * flag. getInput returns null, and input, converter and error changes leave the view as it is.
 */
package ch.abacus.android.lib.viewmodel.forms.list;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public class RecyclerViewComponentAdapter<T> extends BasicComponentAdapter<RecyclerView, Integer, T> implements RecyclerView.OnItemTouchListener {

    public RecyclerViewComponentAdapter(Converter<Integer, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    protected void onAdapterAttached(RecyclerView component) {

    }

    @Override
    protected void onAdapterDetached(RecyclerView component) {

    }

    @Override
    protected void onInputSet(Integer selectionId, boolean fromUser) {

    }

    @Override
    protected Integer getInput() {
        return null;
    }

    @Override
    protected void onConverterChanged(Converter<Integer, T> converter) {

    }

    @Override
    protected void onErrorsChanged(Set<ValidationError> errors) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false leaves every gesture to the RecyclerView, and under the RecyclerView
        // listener contract onTouchEvent is then not called for that gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disableIntercept) {

    }

    @Override
    public void onEditableSet(boolean editable) {
        // component is null while no view is attached, and in that case the flag is not stored
        // anywhere.
        if (component != null) {
            component.setEnabled(editable);
        }
    }

    @Override
    public boolean isEditable() {
        // A detached adapter counts as not editable, whatever flag was last passed to
        // onEditableSet.
        return component != null && component.isEnabled();
    }
}
