/*
 * Binds a TextView to a converted value for display: text changes are fed into updateInput, and
 * focus loss or an editor action calls finishInput. Validation errors are shown as a
 * newline-joined message on the view. The converter never changes the view's input type or
 * filters. The adapter always reports itself as not editable, even though onEditableSet toggles
 * the view's enabled state.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public class TextAdapter<T> extends BasicComponentAdapter<TextView, CharSequence, T> {

    private final CompoundListener compoundListener = new CompoundListener();

    public TextAdapter(Converter<CharSequence, T> valueConverter, Serializer<T, Object> valueProvider) {
        super(valueConverter, valueProvider);
    }

    /**
     * Deliberately empty, so a TextView keeps whatever input type and filters it already has.
     */
    @Override
    protected void onConverterChanged(Converter<CharSequence, T> valueConverter) {
    }

    @Override
    public void onEditableSet(boolean editable) {
        if (component != null) {
            component.setEnabled(editable);
        }
    }

    @Override
    public boolean isEditable() {
        // Always false, independent of the enabled state set by onEditableSet.
        return false;
    }

    @Override
    protected void onInputSet(CharSequence text, boolean showErrors) {
        if (component != null) {
            // setText notifies the attached TextWatcher, so the new text also reaches updateInput.
            component.setText(text);
        }
    }

    @Override
    protected CharSequence getInput() {
        return component != null ? component.getText() : null;
    }

    @Override
    protected void onErrorsChanged(Set<ValidationError> validationResult) {
        if (component != null) {
            // Messages are joined with a newline before each one except the first, in the set's
            // iteration order; for example "A" and "B" give "A\nB". An empty set clears the error.
            if(!validationResult.isEmpty()){
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for(ValidationError e: validationResult){
                    if(i++ > 0){
                        sb.append('\n');
                    }
                    sb.append(e.getMessage());
                }
                component.setError(sb.toString());
            }else{
                component.setError(null);
            }
        }
    }

    @Override
    protected void onAdapterAttached(TextView view) {
        // The same listener serves all four callbacks; set-style calls replace listeners already
        // present on the view.
        view.addTextChangedListener(compoundListener);
        view.setOnFocusChangeListener(compoundListener);
        view.setOnEditorActionListener(compoundListener);
        view.addOnAttachStateChangeListener(compoundListener);
    }

    @Override
    protected void onAdapterDetached(TextView view) {
        view.removeTextChangedListener(compoundListener);
        view.setOnFocusChangeListener(null);
        view.setOnEditorActionListener(null);
        view.removeOnAttachStateChangeListener(compoundListener);

        // Resets filters to an empty array even though this adapter never installs any, so the
        // view leaves with no filters.
        view.setFilters(new InputFilter[0]);
        view.setError(null);
    }


    @Override
    protected void onHintSet(CharSequence hint) {
        // Calls the base class first, then shows the hint on the view if one is attached.
        super.onHintSet(hint);
        if(component != null){
            component.setHint(hint);
        }
    }

    /**
     * Same event routing as in the editable adapter, but without click handling or an auxiliary
     * keyboard.
     */
    private class CompoundListener implements
            TextWatcher,
            View.OnFocusChangeListener,
            TextView.OnEditorActionListener,
            View.OnAttachStateChangeListener{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including those from setText, is pushed into the adapter's input.
            updateInput(s, true);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                finishInput();
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the action bits are compared; other actions leave input unfinished.
            switch (actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_PREVIOUS:
                case EditorInfo.IME_ACTION_SEND:
                    finishInput();
            }
            // Returning false leaves the event unconsumed so the default action still runs.
            return false;
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (component != null) {
                // Removes any pending post of delayedNotification once the view leaves the window.
                component.removeCallbacks(delayedNotification);
            }
        }
    }
}
