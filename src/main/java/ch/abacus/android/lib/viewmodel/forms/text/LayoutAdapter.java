/*
 * Forwards value, conversion, validation and change-tracking calls to the adapter returned by
 * input(), and mirrors state, editability, visibility and hint onto the layout held in component.
 * Each mirroring method updates the input first and then the layout, and skips the layout while
 * component is null, which is the case until a subclass sets it. getCurrentValue also depends on
 * the layout: it returns null while the layout is not shown.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.view.View;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Collection;

/**
 * Binds a layout around an input view by handing that view to another adapter. Values, conversion
 * and change tracking stay with that adapter; hint, enabled state and visibility are shown on the
 * layout too.
 *
 * @param <Layout>    the layout type
 * @param <InputType> the input type of the wrapped adapter
 * @param <T>         the value type
 */
abstract class LayoutAdapter<Layout extends View, InputType, T> implements ComponentAdapter<Layout, InputType, T> {

    /**
     * Set by subclasses when attaching; while it is null, the layout steps of the methods below
     * are skipped.
     */
    protected Layout component;

    /**
     * The adapter of the view inside the layout.
     */
    protected abstract ComponentAdapter<?, InputType, T> input();

    /**
     * Shows the hint on the attached layout.
     */
    protected abstract void showHint(CharSequence hint);

    @Override
    public Layout getComponent() {
        return component;
    }

    @Override
    public int getState() {
        // Read from the input only, so visibility set on the layout itself is not reflected here.
        return input().getState();
    }

    @Override
    public void setState(int state) {
        input().setState(state);
        if (component != null) {
            // Only bits 0xf0 choose the layout visibility: for example 0x21 masks to 0x20 and
            // makes the layout INVISIBLE, while values masking to anything other than 0x10, 0x20
            // or 0x40 leave the layout unchanged.
            switch (state & 0xf0) {
            case 0x10:
                component.setVisibility(View.VISIBLE);
                break;
            case 0x20:
                component.setVisibility(View.INVISIBLE);
                break;
            case 0x40:
                component.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void setEditable(boolean editable) {
        input().setEditable(editable);
        if (component != null) {
            component.setEnabled(editable);
        }
    }

    @Override
    public boolean isEditable() {
        return input().isEditable();
    }

    @Override
    public void setVisibility(int visibility) {
        input().setVisibility(visibility);
        // Negative values reach the input but are not applied to the layout; the View constants
        // VISIBLE, INVISIBLE and GONE are all non-negative.
        if (component != null && visibility >= 0) {
            component.setVisibility(visibility);
        }
    }

    @Override
    public boolean isActive() {
        // isShown also requires every ancestor to be visible, so a layout inside a hidden parent
        // counts as inactive, while a detached adapter counts as active.
        return component == null || component.isShown();
    }

    @Override
    public void setChangeListener(ChangeListener<T> changeListener) {
        input().setChangeListener(changeListener);
    }

    @Override
    public Converter<InputType, T> getConverter() {
        return input().getConverter();
    }

    @Override
    public void setConverter(Converter<InputType, T> converter) {
        input().setConverter(converter);
    }

    @Override
    public Serializer<T, Object> getSerializer() {
        return input().getSerializer();
    }

    @Override
    public T getCurrentValue() {
        // Returns null for an inactive adapter, whereas getValue below asks the input regardless
        // of the layout.
        return isActive() ? input().getCurrentValue() : null;
    }

    @Override
    public void setCurrentValue(T value, boolean userInput, boolean notify) {
        input().setCurrentValue(value, userInput, notify);
    }

    @Override
    public void reset(T initialValue) {
        input().reset(initialValue);
    }

    @Override
    public void resetState(T value) {
        input().resetState(value);
    }

    @Override
    public boolean hasChanged() {
        return input().hasChanged();
    }

    @Override
    public T getValue() {
        return input().getValue();
    }

    @Override
    public boolean isNull() {
        return input().isNull();
    }

    @Override
    public boolean isDefault() {
        return input().isDefault();
    }

    @Override
    public boolean isNullOrDefault() {
        return input().isNullOrDefault();
    }

    @Override
    public void refresh() {
        input().refresh();
    }

    @Override
    public void setErrors(Collection<ValidationError> errors) {
        input().setErrors(errors);
    }

    @Override
    public void setHint(int hintId) {
        // 0 stands for no hint and clears it; any other id is resolved through the layout's
        // resources, so it needs an attached layout.
        setHint(hintId != 0 ? component.getResources().getText(hintId) : null);
    }

    @Override
    public void setHint(CharSequence hint) {
        input().setHint(hint);
        if (component != null) {
            showHint(hint);
        }
    }

    @Override
    public void setNullable(boolean nullable) {
        input().setNullable(nullable);
    }

    @Override
    public boolean isNullable() {
        return input().isNullable();
    }

    @Override
    public T getInitialValue() {
        return input().getInitialValue();
    }

    @Override
    public void setInitialValue(T value) {
        input().setInitialValue(value);
    }

    @Override
    public T getDefaultValue() {
        return input().getDefaultValue();
    }

    @Override
    public void setDefaultValue(T value) {
        input().setDefaultValue(value);
    }
}
