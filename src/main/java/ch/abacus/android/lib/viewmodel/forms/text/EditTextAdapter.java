/*
 * Binds an EditText to a converted value. Each time the converter changes, its type sets the
 * field's input type and its filters are installed, so typing is limited to what the converter
 * handles. One listener object feeds every text change into updateInput, and calls finishInput
 * when focus is lost or an editor action is chosen. When the static switch is on and KeyboardView
 * supports the converter, the platform soft keyboard is held back and a KeyboardView is put into a
 * KeyboardLayout found in the view's root. It is shown on focus or click and removed on focus
 * loss. onAdapterDetached undoes each registration made in onAdapterAttached and also clears
 * filters and error.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.text.ConverterFilter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.keyboard.KeyboardLayout;
import ch.abacus.android.lib.widget.keyboard.KeyboardView;

import com.google.common.collect.ObjectArrays;

import java.util.Arrays;
import java.util.Set;

public class EditTextAdapter<T> extends BasicComponentAdapter<EditText, CharSequence, T> {

    /**
     * Used by the two-argument constructor.
     */
    public static final InputMode DEFAULT_MODE = InputMode.FILTER;

    private static final boolean USE_EMBEDDED_KEYBOARD = true;

    /**
     * FILTER installs the converter's filters with a ConverterFilter appended after them, while
     * SHOW_ERROR installs only a copy of the converter's own filters.
     */
    public enum InputMode {
        FILTER, SHOW_ERROR
    }

    /**
     * Static, so one value is shared by every adapter. usesAuxKeyboard reads it on each call, but
     * a field's input type is only recomputed in onConverterChanged, so a change takes full effect
     * on a field only after that runs again.
     */
    private static boolean auxKeyboardEnabled = false;

    public static boolean isAuxKeyboardEnabled() {
        return auxKeyboardEnabled;
    }

    public static void setAuxKeyboardEnabled(boolean auxKeyboardEnabled) {
        EditTextAdapter.auxKeyboardEnabled = auxKeyboardEnabled;
    }

    private final CompoundListener compoundListener = new CompoundListener();

    private final InputMode mode;

    /**
     * Re-entrancy guard for showAuxKeyboard, which can trigger itself through requestFocus and the
     * focus listener.
     */
    private boolean auxkeyboardChanging = false;

    public EditTextAdapter(InputMode mode, Converter<CharSequence, T> valueConverter, Serializer<T, Object> valueProvider) {
        super(valueConverter, valueProvider);
        this.mode = mode;
    }

    public EditTextAdapter(Converter<CharSequence, T> valueConverter, Serializer<T, Object> valueProvider) {
        this(DEFAULT_MODE, valueConverter, valueProvider);
    }

    @Override
    protected void onConverterChanged(Converter<CharSequence, T> valueConverter) {

        boolean usesAuxKeyboard = usesAuxKeyboard(valueConverter);

        if (component != null) {

            // Class and variation bits chosen from the converter type, for example SIGNED_DECIMAL
            // gives the number class plus the decimal and signed flags.
            int adjustType = 0;

            int inputType = component.getInputType();

            switch (valueConverter.getType()) {
                case NOOP:
                case TEXT:
                    adjustType = InputType.TYPE_CLASS_TEXT;
                    break;
                case SIGNED_INTEGER:
                    adjustType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                    break;
                case UNSIGNED_INTEGER:
                    adjustType = InputType.TYPE_CLASS_NUMBER;
                    break;
                case UNSIGNED_DECIMAL:
                    adjustType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    break;
                case SIGNED_DECIMAL:
                    adjustType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
                    break;
                case TEMPORAL:
                    adjustType = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
                    break;
                case TEXT_PASSWORD:
                    adjustType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    break;
                default:
                    // Any converter type not listed above is rejected at once rather than left
                    // with an unsuitable keyboard.
                    throw new AssertionError("Invalid converter type for " + getClass() + " : " + valueConverter.getType());
            }

            // 0x00fff000 is InputType.TYPE_MASK_FLAGS, so only flag bits of the current type
            // survive and the old class and variation are replaced. For example text with the
            // multi-line flag, 0x20001, becomes 0x20000 and then 0x20002 for UNSIGNED_INTEGER.
            inputType &= 0x00fff000;
            inputType |= adjustType;

            if (USE_EMBEDDED_KEYBOARD) {
                // For the auxiliary keyboard, setInputType(TYPE_NULL) configures the view as a
                // non-editing field for the platform, then setRawInputType records the computed
                // type without changing the view's other state.
                if (usesAuxKeyboard) {
                    component.setInputType(InputType.TYPE_NULL);
                    component.setRawInputType(inputType);
                } else {
                    component.setInputType(inputType);
                }
                // setShowSoftInputOnFocus exists only from API 21. Below it, suppressing the soft
                // keyboard rests on the TYPE_NULL input type alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    component.setShowSoftInputOnFocus(!usesAuxKeyboard);
                }
            } else {
                component.setRawInputType(inputType);
            }

            InputFilter[] filters = null;
            InputFilter[] existingFilters = valueConverter.getInputFilters();

            switch (mode) {
                case FILTER: {
                    // The ConverterFilter goes last, so it sees text already passed through the
                    // converter's own filters.
                    if (existingFilters != null && existingFilters.length > 0) {
                        filters = ObjectArrays.concat(existingFilters, new ConverterFilter<>(valueConverter));
                    } else {
                        filters = new InputFilter[1];
                        filters[0] = new ConverterFilter<>(valueConverter);
                    }
                    break;
                }
                case SHOW_ERROR: {
                    if (existingFilters != null) {
                        filters = Arrays.copyOf(existingFilters, existingFilters.length);
                    }
                    break;
                }
            }

            // A null result, as in SHOW_ERROR when the converter returns null filters, becomes the
            // shared empty array so setFilters never receives null.
            component.setFilters(filters != null ? filters : Converter.EMPTY_INPUT_FILTER_ARRAY);
        }
    }

    /**
     * Requests input for the component - shows the auxiliary keyboard if possible, else the soft input
     */
    public void requestInput() {
        // Falls back to the platform soft input whenever showAuxKeyboard reports that it did not
        // handle the request.
        if (component != null) {
            if (!showAuxKeyboard((TextView) component, true)) {
                ViewUtils.showSoftInput(component.getContext(), this.component, false);
            }
        }
    }

    /**
     * Indicates that a field can be edited by the user or not
     */
    @Override
    public void onEditableSet(boolean editable) {
        if (component != null) {
            // All three are set together so that a non-editable field can neither be typed into
            // nor gain focus by touch or keys.
            component.setEnabled(editable);
            component.setFocusable(editable);
            component.setFocusableInTouchMode(editable);
        }
    }

    /**
     * Returns true if the field can be edited by the user, else false
     *
     * @return true if the field can be edited by the user, else false
     */
    @Override
    public boolean isEditable() {
        // Reports false when no view is attached.
        return component != null ? component.isEnabled() : false;
    }

    @Override
    protected void onInputSet(CharSequence text, boolean showErrors) {
        if (component != null) {

            // setText notifies the attached TextWatcher, so the new text also passes through
            // afterTextChanged and updateInput.
            component.setText(text);

            // Selection is checked after the new text is set. Otherwise a focused field gets its
            // caret at the end, so text must not be null on that path.
            if (showErrors || ViewUtils.isAllSelected((TextView) component)) {
                component.selectAll();
            } else if (component.isFocused()) {
                component.setSelection(text.length());
            }
        }
    }

    @Override
    protected CharSequence getInput() {
        return component != null ? component.getText() : null;
    }

    @Override
    protected void onErrorsChanged(Set<ValidationError> validationResult) {
        if (component != null) {
            // An empty or null error text removes the error indicator from the view.
            component.setError(ValidationError.createErrorText(validationResult));
        }
    }

    @Override
    protected void onAdapterAttached(EditText view) {
        // One listener instance serves all five callbacks. The set-style calls replace any
        // listener already on the view, while the add-style calls keep others.
        view.addTextChangedListener(compoundListener);
        view.setOnClickListener(compoundListener);
        view.setOnFocusChangeListener(compoundListener);
        view.setOnEditorActionListener(compoundListener);
        view.addOnAttachStateChangeListener(compoundListener);

        // A hint declared on the view is adopted as the adapter's hint only when the adapter has
        // none of its own.
        if (view.getHint() != null) {
            if (hint == null) {
                hint = view.getHint();
            }
        }
    }

    @Override
    protected void onAdapterDetached(EditText view) {
        view.removeTextChangedListener(compoundListener);

        // The set-style listeners are cleared by setting null, because they cannot be removed by
        // instance.
        view.setOnClickListener(null);
        view.setOnFocusChangeListener(null);
        view.setOnEditorActionListener(null);
        view.removeOnAttachStateChangeListener(compoundListener);

        // Drops the filters installed by onConverterChanged so the bare view accepts any text
        // again.
        view.setFilters(new InputFilter[0]);

        view.setError(null);

    }

    @Override
    public void onHintSet(CharSequence hint) {
        if (component != null) {
            component.setHint(hint);
        }
    }

    /**
     * Routes view events back into the adapter. Because it is an inner class, it reads the
     * adapter's current component and converter on every call.
     */
    private class CompoundListener implements
            TextWatcher,
            View.OnFocusChangeListener,
            TextView.OnEditorActionListener,
            View.OnAttachStateChangeListener,
            View.OnClickListener {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including those caused by setText, is pushed into the adapter's input.
            updateInput(s, true);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Input is finished before the auxiliary keyboard is hidden, so finishInput still runs
            // with the keyboard in place.
            if (!hasFocus) {
                finishInput();
            }
            showAuxKeyboard((TextView) v, hasFocus);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the action bits of actionId are compared, so flag bits such as
            // IME_FLAG_NO_ENTER_ACTION do not hide the action. Any other action leaves input
            // unfinished.
            switch (actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_PREVIOUS:
                case EditorInfo.IME_ACTION_SEND:
                    finishInput();
            }
            // Returning false leaves the event unconsumed, so default handling such as moving
            // focus for NEXT still happens.
            return false;
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (component != null) {
                // Drops any pending post of delayedNotification so it does not run on a view that
                // has left the window.
                component.removeCallbacks(delayedNotification);
            }
        }

        @Override
        public void onClick(View v) {
            showAuxKeyboard((TextView) v, true);
        }
    }

    /**
     * Returns true only if the converter is supported, a KeyboardLayout exists in the view's root
     * and the auxiliary keyboard is in use. In that case it installs a new KeyboardView when show
     * is set and clears it otherwise. In every other case it returns false, and it also clears the
     * layout's keyboard when the layout exists but the switch is off.
     */
    private boolean showAuxKeyboard(TextView view, boolean show) {
        if (!auxkeyboardChanging) {
            auxkeyboardChanging = true;
            try {
                Converter<CharSequence, T> valueConverter = getConverter();
                Context context = view.getContext();
                if (KeyboardView.isSupported(valueConverter)) {
                    KeyboardLayout keyboardLayout = ViewUtils.findViewOfType(view.getRootView(), KeyboardLayout.class);
                    if (keyboardLayout != null) {

                        if (usesAuxKeyboard(valueConverter)) {
                            if (show) {
                                // requestFocus can call onFocusChange and thus this method again.
                                // The guard makes that nested call return false instead of
                                // building a second KeyboardView.
                                view.requestFocus();
                                KeyboardView keyboardView = new KeyboardView<T>(context, null);
                                // The keyboard receives the field only if it is an EditText,
                                // together with the current converted value.
                                keyboardView.init(view instanceof EditText ? (EditText) view : null, valueConverter, getValue());
                                keyboardLayout.setKeyboardView(keyboardView);
                            } else {
                                keyboardLayout.setKeyboardView(null);
                            }
                        } else {
                            // Reached when the static switch is off, so any keyboard left from
                            // earlier is removed.
                            keyboardLayout.setKeyboardView(null);
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

                return true;
            } finally {
                // Cleared in finally so an exception cannot leave the guard set and block every
                // later call.
                auxkeyboardChanging = false;
            }
        } else {
            return false;
        }
    }

    /**
     * Requires both the process-wide switch and KeyboardView support for this converter.
     */
    private boolean usesAuxKeyboard(Converter<CharSequence, T> valueConverter) {
        return auxKeyboardEnabled && KeyboardView.isSupported(valueConverter);
    }
}
