package ch.abacus.android.lib.viewmodel.forms.base;

import android.view.View;

import ch.abacus.android.lib.annotation.Accessibility;
import ch.abacus.android.lib.annotation.Assignability;
import ch.abacus.android.lib.annotation.RequireConstructor;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Skeleton implementation of {@link ComponentAdapter}. Useful for creating view-specific extensions.
 * 
 * @param <Component> The type of component this adapter supports.
 * @param <InputType> The type of the input values when binding to UI components. Maps to the component value based
 *            on the provided Converter.
 * @param <T> The common value type handled by all fields inside ViewModel objects.
 */
@RequireConstructor(access = Accessibility.PUBLIC, assignability = Assignability.ASSIGNABLE_TO, params = { Converter.class, Serializer.class })
public abstract class AbstractComponentAdapter<Component extends View, InputType, T>
		implements ComponentAdapter<Component, InputType, T> {

	private static final String TAG = AbstractComponentAdapter.class.getName();

	protected Component component;
	protected CharSequence hint;

	private final Set<ValidationError> conversionErrors = new LinkedHashSet<ValidationError>();
	private final Set<ValidationError> validationErrors = new LinkedHashSet<ValidationError>();

	protected ChangeListener<T> changeListener;
	// Negative disables the delayed notification; zero or more posts a NotificationRunnable that
	// many milliseconds after each notifying update.
	private long autoNotificationDelay = -1;

	private Converter<InputType, T> converter;
	private final Serializer<T, Object> serializer;

	/**
	 * Flag if started changes still await their finish notification.
	 */
	private boolean finishPending = false;

	protected boolean updating = false;

	// Bit layout: 0x1 is set by any user change since the last resetState, 0x2 likewise but
	// cleared again by a later programmatic change, 0x4 is editable, and 0xf0 holds one visibility
	// bit: 0x10 visible, 0x20 invisible, 0x40 gone.
	protected int state = 0;
	protected boolean nullable = true;
	protected Runnable delayedNotification;

	public AbstractComponentAdapter(Converter<InputType, T> converter, Serializer<T, Object> serializer) {
		this.converter = converter;
		this.serializer = serializer;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void setState(int state) {
		// Views are updated only when the state value actually differs.
		if (this.state != state) {
			this.state = state;
			updateComponentState(state);
		}
	}

	public void setStateFlags(int flag, boolean value) {
		// either switch a flag in/off depending on the parameter 'value'
		setState(value ? (state | flag) : (state & ~flag));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEditable(boolean editable) {
		// 0x4: editable flag
		setStateFlags(0x4, editable);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVisibility(int visibility) {
		// 0xf0: visibility flags
		state &= ~0xf0;
		// Unknown values leave every visibility bit clear, so updateComponentState stops changing
		// visibility; negative values also skip the direct view update below.
		switch (visibility) {
		case View.GONE:
			state |= 0x40;
			break;
		case View.INVISIBLE:
			state |= 0x20;
			break;
		case View.VISIBLE:
			state |= 0x10;
			break;
		}

		if (component != null && visibility >= 0) {
			component.setVisibility(visibility);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isActive() {
		return component == null || isShown();
	}

	@Override
	public void setChangeListener(ChangeListener<T> changeListener) {
		this.changeListener = changeListener;
	}

	public final void setNotificationDelay(long millis) {
		this.autoNotificationDelay = millis;
	}

	@Override
	public final Converter<InputType, T> getConverter() {
		return converter;
	}

	@Override
	public final Serializer<T, Object> getSerializer() {
		return serializer;
	}

	/**
	 * Sets if this adapter will use the provided converter.
	 * 
	 * @param converter the new Converter implementation to use
	 */
	@Override
	public final void setConverter(Converter<InputType, T> converter) {
		// Both the current and the new converter must be non-null, because getType is called on
		// each before the identity check.
		final ConverterType oldType = this.converter.getType();
		final ConverterType newType = converter.getType();
		if (converter != this.converter) {
			this.converter = converter;
			onConverterChanged(converter);
			// The value survives only if the converter type is unchanged; otherwise null is set,
			// which becomes the default if one exists. The change is notified and finished at
			// once.
			final T keepOldInput = oldType == newType ? getComponentValue() : null;
			setCurrentValue(keepOldInput, false, true);
		}
	}

	@Override
	public final T getCurrentValue() {
		// An attached component that is not shown reports null; an adapter with no component still
		// reports its value.
		return isActive() ? getComponentValue() : null;
	}

	@Override
	public void reset(T initialValue) {
		resetState(initialValue);

		// reset finish flag
		finishPending = false;

		// calculate new current value from initial and default value
		T value = initialValue;
		// Fallback order: the given value, then getInitialValue(), then the default.
		if (value == null) {
			if (getInitialValue() != null) {
				value = getInitialValue();
			} else {
				value = getDefaultValue();
			}
		}
		// set the new value and refresh ui
		setComponentValue(value);
		refresh();
	}

	@Override
	public void resetState(T value) {
		setInitialValue(value);
		// clear the two lowest state flags (0x1 and 0x2)
		state &= ~0x3;
	}

	@Override
	public final boolean hasChanged() {
		return !valuesEqual(getComponentValue(), getInitialValue());
	}

	@Override
	public final T getValue() {
		return getComponentValue() != null ? getComponentValue() : getDefaultValue();
	}

	/**
	 * Not technically part of ComponentAdapter but useful for subclasses.
	 * 
	 * @return if the {@link #component} is shown. False if it is not attached to a View.
	 */
	public final boolean isShown() {
		return component != null && component.isShown();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setCurrentValue(T value, boolean userInput, boolean notify) {
		// Always applies the default for null and finishes the change at once.
		updateCurrentValue(value, userInput, true, notify);
		finishInput();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isNull() {
		return getComponentValue() == null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isDefault() {
		return Objects.nullSafeEquals(getComponentValue(), getDefaultValue());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isNullOrDefault() {
		return isNull() || isDefault();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refresh() {
		// cancel if any events must be ignored
		if (component == null || updating) {
			return;
		}

		// signal start of update
		updating = true;
		try {
			// clear error list
			conversionErrors.clear();

			// convert the backing field value and update the input
			final InputType input = converter.convertBack(getComponentValue(), conversionErrors);
			onInputSet(input, false);
			callOnErrorsChanged();
		} finally {
			updating = false;
		}
	}

	private void callOnErrorsChanged() {
		final int size = conversionErrors.size() + validationErrors.size();
		if (size > 0) {
			// Conversion errors come before validation errors; an error present in both appears
			// once.
			final Set<ValidationError> errors = new LinkedHashSet<ValidationError>(size);
			errors.addAll(conversionErrors);
			errors.addAll(validationErrors);
			onErrorsChanged(errors);
		} else {
			onErrorsChanged(Collections.<ValidationError> emptySet());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setErrors(Collection<ValidationError> errors) {
		// Conversion errors are rebuilt on every refresh; validation errors stay until the next
		// call here replaces them.
		validationErrors.clear();
		validationErrors.addAll(errors);
		callOnErrorsChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void attachTo(Component component) {
		// Re-attaching the same component skips detach and refresh but still reapplies the
		// editable and visibility state.
		if (component != this.component) {
			// start with empty error list
			conversionErrors.clear();

			if (this.component != null) {
				onAdapterDetached(this.component);
			}

			this.component = component;

			if (component != null) {
				onAdapterAttached(component);

				// adapter and converter are already set up, so initialize it even in the attach phase
				onConverterChanged(converter);

				// Converts the current value into the newly attached view.
				refresh();
			}
		}
		updateComponentState(state);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getComponent() {
		return component;
	}

	@Override
	public final void setHint(int hintId) {
		// A nonzero id needs an attached component for its resources; 0 clears the hint. Only the
		// text is stored here; onHintSet is not called.
		setHint(hintId != 0 ? component.getResources().getText(hintId) : null);
	}

	@Override
	public final void setHint(CharSequence hint) {
		this.hint = hint;
	}

	@Override
	public final void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	@Override
	public final boolean isNullable() {
		return nullable;
	}

	/**
	 * Called from the UI thread when the core input component changes it's data. The component represented by this
	 * instance must provide the {@code InputValue}, which is then converted using the provided {@link Converter}
	 * instance.
	 * 
	 * @param input the data to set
	 * @param userInput indicates if the change was most probably set by the user
	 */
	protected void updateInput(InputType input, boolean userInput) {
		// cancel if no component exists or if any events must be ignored
		if (component == null || updating) {
			return;
		}

		// signal start of update
		updating = true;
		try {
			// clear error list
			conversionErrors.clear();

			// convert input and update it to keep consistency
			final T value = converter.convert(input, conversionErrors);
			final boolean usedDefault = updateCurrentValue(value, userInput, true, true);
			// The stored value is the default rather than what the widget holds, so convert it
			// back and push it to the widget; errors from that conversion join the same set.
			if (usedDefault) {
				onInputSet(converter.convertBack(getComponentValue(), conversionErrors), usedDefault);
			}

			callOnErrorsChanged();
		} finally {
			updating = false;
		}
	}

	/**
	 * Fires onChangesFinished() if changes are pending. Also cancels the pending delayed notification.
	 */
	protected final void finishInput() {
		if (finishPending) {
			finishPending = false;
			if (component != null && delayedNotification != null) {
				component.removeCallbacks(delayedNotification);
			}

			final T currentValue = getComponentValue();
			// Modified means different from the initial value by the converter's comparison, not
			// from the value when the changes started.
			final boolean isModified = !valuesEqual(currentValue, getInitialValue());
			if (changeListener != null) {
				changeListener.onChangesFinished(currentValue, isModified);
			}
		}

		// update the component with the current value
		refresh();
	}

	/**
	 * Updates the component value while calculating whether the data has changed since the initial value.
	 * 
	 * @param value the value to become the current value
	 * @param userInput indicates if the change was most probably set by the user
	 * @param applyDefault if the default value replaces a null value
	 * @param notify if a listener must be notified
	 * @return true if a default value has been applied
	 */
	private boolean updateCurrentValue(T value, boolean userInput, boolean applyDefault, boolean notify) {
		// apply default value if present
		final boolean useDefault = applyDefault && value == null && getDefaultValue() != null;
		if (useDefault) {
			value = getDefaultValue();
		}

		// setting the current value and calculating (possible) change to inital value
		final T currentValue = getComponentValue();
		// Compare before storing so listeners receive the previous value.
		final boolean valueChanged = !valuesEqual(currentValue, value);
		setComponentValue(value);

		if (valueChanged) {
			// set the change flags
			if (userInput) {
				state |= 0x3;
			} else {
				state &= ~0x2;
			}

			if (notify) {
				// onChangesStarted fires once per pending run, with the value from before the
				// first change; finishInput ends the run.
				if (!finishPending) {
					finishPending = true;

					if (this.changeListener != null) {
						changeListener.onChangesStarted(currentValue);
					}
				}

				// A listener returning true makes the new value the baseline, so it no longer
				// counts as changed and flags 0x1 and 0x2 are cleared.
				final boolean overrideChange = changeListener != null && changeListener.onChange(currentValue);
				if (overrideChange) {
					resetState(value);
				}
			}
		}

		if (component != null) {
			// remove pending notification
			if (delayedNotification != null) {
				component.removeCallbacks(delayedNotification);
			}

			// Each notifying update cancels and reposts the runnable, so it runs once after input
			// settles: with a delay of 300 and updates at 0, 100 and 200 ms it runs at 500 ms. A
			// non-notifying update only cancels it.
			if (notify && autoNotificationDelay >= 0) {
				if (delayedNotification == null) {
					delayedNotification = new NotificationRunnable();
				}
				component.postDelayed(delayedNotification, autoNotificationDelay);
			}
		}

		return useDefault;
	}

	private class NotificationRunnable implements Runnable {
		@Override
		public void run() {
			// The delayed change is accepted only if the value differs from the initial one, the
			// view is still in a window, and the listener is absent or agrees; accepting makes the
			// current value the new initial value.
			final boolean changeCorrect = hasChanged() && (component != null && component.isAttachedToWindow())
					&& (!(changeListener != null) || changeListener.onDelayedChange(getComponentValue()));
			if (changeCorrect) {
				resetState(getComponentValue());
			}
		}
	}

	private void updateComponentState(int state) {
		if (component != null) {
			onEditableSet((state & 0x4) == 0x4);

			// Only a single visibility bit maps to a View constant; with no bit set the view keeps
			// its visibility.
			switch (state & 0xf0) {
			case 0x40:
				component.setVisibility(View.GONE);
				break;
			case 0x10:
				component.setVisibility(View.VISIBLE);
				break;
			case 0x20:
				component.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	/**
	 * Handles null values as well and is thus the preferred way to compare field values.
	 * 
	 * @param value1 the first value to check for equality
	 * @param value2 the second value to check for equality
	 * @return true if both values are null or actually the same
	 */
	private boolean valuesEqual(T value1, T value2) {
		// Equality follows the converter's compareB, so setConverter can change what counts as a
		// change.
		return converter.compareB(value1, value2) == 0;
	}

	/**
	 * The core method to define the behaviour of this adapter. Inform the adapter when a new view was successfully
	 * attached.
	 * 
	 * @param component the new component attached
	 */
	protected abstract void onAdapterAttached(Component component);

	/**
	 * The core method to define the behaviour of this adapter. Inform the adapter when a new view was successfully
	 * detached.
	 * 
	 * @param component the component detached
	 */
	protected abstract void onAdapterDetached(Component component);

	/**
	 * Inform the adapter that the converter has changed and that the adapter must be synced accordingly.
	 * 
	 * @param converter the current converter or the new one.
	 */
	protected abstract void onConverterChanged(Converter<InputType, T> converter);

	/**
	 * To be able to display hints in a meaningful way every component should implement this method correctly.
	 * 
	 * @param hint the hint text.
	 */
	protected void onHintSet(CharSequence hint) {
	}

	/**
	 * Defines the current state of the component in the user interface. Ultimately called by {@link #refresh} or
	 * {@link #updateInput}.
	 * 
	 * @param value the ui data to set
	 * @param refresh true if a default value replaced the input
	 */
	protected abstract void onInputSet(InputType value, boolean refresh);

	protected abstract void onEditableSet(boolean editable);

	/**
	 * This method is called every time the conversion or validation errors are updated.
	 * 
	 * @param errors a Set of the current conversion and validation errors or an empty set if everything went well
	 */
	protected abstract void onErrorsChanged(Set<ValidationError> errors);

	protected abstract T getComponentValue();

	protected abstract void setComponentValue(T value);

	protected abstract InputType getInput();

}
