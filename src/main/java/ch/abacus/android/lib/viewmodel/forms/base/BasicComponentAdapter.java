package ch.abacus.android.lib.viewmodel.forms.base;

import android.view.View;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;

/**
 * {@link AbstractComponentAdapter} that keeps the current, initial and default value in fields.
 * Subclasses only connect a view type.
 */
public abstract class BasicComponentAdapter<Component extends View, InputType, T> extends AbstractComponentAdapter<Component, InputType, T> {

    private T componentValue;
    private T initialValue;
    private T defaultValue;
    /**
     * The hint last passed to {@link #onHintSet}, so a view's own hint stays until a hint is set.
     */
    private CharSequence shownHint;

    public BasicComponentAdapter(Converter<InputType, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    protected T getComponentValue() {
        return componentValue;
    }

    @Override
    protected void setComponentValue(T value) {
        this.componentValue = value;
    }

    @Override
    public T getInitialValue() {
        return initialValue;
    }

    @Override
    public void setInitialValue(T value) {
        this.initialValue = value;
    }

    @Override
    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(T value) {
        this.defaultValue = value;
    }

    /**
     * Also shows the hint, which {@link #setHint(CharSequence)} only stores, once it differs from
     * the hint shown before.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (component != null && hint != shownHint) {
            shownHint = hint;
            onHintSet(hint);
        }
    }
}
