package ch.abacus.android.lib.viewmodel.forms;

import android.view.View;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Collection;

/**
 * Binds one UI component to one value of a view model. The adapter keeps the current, the initial
 * and the default value, converts between the component's input and the value through a
 * {@link Converter}, and reports changes to a {@link ChangeListener}.
 *
 * @param <Component> the type of component this adapter supports
 * @param <InputType> the type of the values the component takes and shows
 * @param <T>         the type of the view model value
 */
public interface ComponentAdapter<Component extends View, InputType, T> {

    /**
     * @return the state bits: 0x1 changed by the user since the last reset, 0x2 like 0x1 but
     * cleared by a later programmatic change, 0x4 editable, 0x10/0x20/0x40 visible, invisible,
     * gone
     */
    int getState();

    void setState(int state);

    void setEditable(boolean editable);

    boolean isEditable();

    /**
     * @param visibility one of {@link View#VISIBLE}, {@link View#INVISIBLE}, {@link View#GONE}
     */
    void setVisibility(int visibility);

    /**
     * @return true if the value takes part in the form, i.e. no component is attached or the
     * component is shown
     */
    boolean isActive();

    void setChangeListener(ChangeListener<T> changeListener);

    Converter<InputType, T> getConverter();

    void setConverter(Converter<InputType, T> converter);

    Serializer<T, Object> getSerializer();

    /**
     * @return the current value, or null if the component is not shown
     */
    T getCurrentValue();

    /**
     * Sets the current value and shows it. A null value is replaced by the default value.
     *
     * @param value     the new value
     * @param userInput if the change counts as made by the user
     * @param notify    if the change listener is told about the change
     */
    void setCurrentValue(T value, boolean userInput, boolean notify);

    /**
     * Makes the given value the initial and the current value and clears the change flags.
     */
    void reset(T initialValue);

    /**
     * Makes the given value the initial value and clears the change flags, but keeps the current
     * value.
     */
    void resetState(T value);

    /**
     * @return true if the current value differs from the initial value
     */
    boolean hasChanged();

    /**
     * @return the current value, or the default value if there is none
     */
    T getValue();

    boolean isNull();

    boolean isDefault();

    boolean isNullOrDefault();

    /**
     * Shows the current value in the component again.
     */
    void refresh();

    /**
     * Sets the validation errors shown along with the conversion errors.
     */
    void setErrors(Collection<ValidationError> errors);

    /**
     * Attaches the adapter to a component, or detaches it with null.
     */
    void attachTo(Component component);

    Component getComponent();

    void setHint(int hintId);

    void setHint(CharSequence hint);

    void setNullable(boolean nullable);

    boolean isNullable();

    T getInitialValue();

    void setInitialValue(T value);

    T getDefaultValue();

    void setDefaultValue(T value);

    /**
     * Receives the changes of a {@link ComponentAdapter}'s value. A run of changes starts with
     * {@link #onChangesStarted} and ends with {@link #onChangesFinished}.
     */
    interface ChangeListener<T> {

        /**
         * @param value the value before the first change of the run
         */
        void onChangesStarted(T value);

        void onMessage(LogMessage.Level level, CharSequence message, CharSequence formatted);

        /**
         * @param value the value before this change
         * @return true to accept the new value as the initial value, so it no longer counts as a
         * change
         */
        boolean onChange(T value);

        /**
         * Called a while after the input settled, if a notification delay is set.
         *
         * @return true to accept the current value as the initial value
         */
        boolean onDelayedChange(T value);

        /**
         * @param value   the current value
         * @param changed if it differs from the initial value
         */
        void onChangesFinished(T value, boolean changed);
    }
}
