/*
 * Connects a RangeCalendarView to the form binding so its RangeSelection can be set from the model
 * and read back. While attached, the adapter is the view's selection listener, and user changes
 * flow into updateInput and finishInput. Detaching clears the listener so the view stops calling
 * back into it. Editability is mapped onto the view's enabled state, and the converter and
 * validation hooks are deliberately empty.
 */
package ch.abacus.android.abainbox.activities.ess.absence.form;

import android.view.View;

import ch.abacus.android.lib.calendar.RangeCalendarView;
import ch.abacus.android.lib.calendar.RangeSelection;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public class RangeCalendarViewAdapter extends BasicComponentAdapter<RangeCalendarView, RangeSelection, RangeSelection> implements RangeCalendarView.OnRangeSelectionChangeListener {
    public RangeCalendarViewAdapter(Converter<RangeSelection, RangeSelection> converter, Serializer<RangeSelection, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    protected void onConverterChanged(Converter<RangeSelection, RangeSelection> converter) {
        // noop
    }

    @Override
    protected void onEditableSet(boolean editable) {
        // The field is copied into a local so the null check and the cast act on the same
        // reference.
        View component = this.component;
        if (component != null) {
            ((RangeCalendarView) component).setEnabled(editable);
        }
    }

    @Override
    protected void onAdapterAttached(RangeCalendarView component) {
        // Registered on attach and cleared on detach, so selection callbacks arrive only while the
        // view is bound.
        component.setRangeSelectionChangedListener(this);
    }

    @Override
    protected void onAdapterDetached(RangeCalendarView component) {
        component.setRangeSelectionChangedListener(null);
    }

    @Override
    protected void onInputSet(RangeSelection range, boolean updateComponent) {
        View component = this.component;
        // A null range is ignored, so the calendar keeps whatever selection it already shows.
        if (component != null && range != null) {
            ((RangeCalendarView) component).setRangeSelection(range);
        }
    }

    @Override
    protected RangeSelection getInput() {
        View component = this.component;
        // Returns null while no view is attached.
        return component != null ? ((RangeCalendarView) component).getRangeSelection() : null;
    }


    @Override
    protected void onErrorsChanged(Set<ValidationError> errors) {
        // nothing to be done
    }

    @Override
    public boolean isEditable() {
        View component = this.component;
        // Reports not editable whenever no view is attached, whatever was last requested.
        return component != null && ((RangeCalendarView) component).isEnabled();
    }

    @Override
    public void onRangeSelectionChanging(RangeSelection rangeSelection, boolean changing) {
        // Every intermediate change passes the changing flag to updateInput and then commits right
        // away with finishInput.
        updateInput(rangeSelection, changing);
        finishInput();
    }

    @Override
    public void onRangeSelectionChangeFinished(RangeSelection rangeSelection) {
        // The finished callback brings no new value and only commits the input already pushed by
        // the changing callback.
        finishInput();
    }
}
