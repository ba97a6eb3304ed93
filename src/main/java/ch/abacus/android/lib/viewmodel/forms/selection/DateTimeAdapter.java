/*
 * Connects an AbstractDateTimeView to a form field whose raw input is a Date, converted to T. A
 * user's choice is taken only when the pick dialog finishes. At that point the date is read back
 * from the view, reported as user input and finished. Values from the form are written with
 * setDate. Validation errors are turned into one message and shown on the view. Editable state is
 * the view's enabled flag.
 */
package ch.abacus.android.lib.viewmodel.forms.selection;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.AbstractDateTimeView;

import java.util.Date;
import java.util.Set;

public class DateTimeAdapter<T> extends BasicComponentAdapter<AbstractDateTimeView, Date, T> implements AbstractDateTimeView.OnDateTimeChangedListener {

    public DateTimeAdapter(Converter<Date, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    protected void onAdapterAttached(AbstractDateTimeView component) {
        component.setOnDateTimeChangedListener(this);
    }

    @Override
    protected void onAdapterDetached(AbstractDateTimeView component) {
        component.setOnDateTimeChangedListener(null);
    }

    @Override
    protected void onInputSet(Date input, boolean fromUser) {
        if (component != null) {
            // The Date, including null, is passed straight to the view with no conversion.
            component.setDate(input);
        }
    }

    @Override
    protected Date getInput() {
        return component != null ? component.getDate() : null;
    }

    @Override
    protected void onConverterChanged(Converter<Date, T> converter) {

    }

    @Override
    protected void onErrorsChanged(Set<ValidationError> errors) {
        if (component != null) {
            // Each change replaces the whole shown message with the combined text of the current
            // error set.
            component.setError(ValidationError.createErrorString(errors));
        }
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
    public void onPickDialogFinished() {
        if (component != null) {
            // The callback carries no value, so the picked date is taken from the view, which
            // holds it once the dialog has finished.
            final Date date = component.getDate();
            updateInput(date, true);
            finishInput();
        }
    }
}
