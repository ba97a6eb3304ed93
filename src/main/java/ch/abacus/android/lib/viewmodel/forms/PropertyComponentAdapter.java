/*
 * Shows a map of property values as one child view per property definition inside a ViewGroup,
 * each child owned by a PropertyViewHolder under the same key. setPropertyDefinitions builds,
 * reuses or drops holders and needs an attached component; attaching or detaching empties both the
 * component and the holders. Map-level values are split across holders by key or gathered back
 * from them. These are input, initial, default and component values and state. A holder reports an
 * edit by sending the adapter's whole input map to updateInput.
 */
package ch.abacus.android.lib.viewmodel.forms;

import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.lib.util.Objects2;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.AbstractComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class PropertyComponentAdapter<ViewType extends ViewGroup, KeyType, ValueType>
	extends AbstractComponentAdapter<ViewType, Map<KeyType, ValueType>, Map<KeyType, ValueType>> {
    /**
     * A copy of the last definitions passed in; clear() leaves it alone, so the definitions
     * outlive an attach or detach while the views do not.
     */
    private Map<KeyType, PropertyDefinition<ValueType>> propertyDefinitions = new LinkedHashMap<>();
    protected LinkedHashMap<KeyType, PropertyViewHolder<? extends ValueType>> mapping = new LinkedHashMap<>();
    /**
     * Never null; getComponentValue starts from it, so keys that have no holder are kept.
     */
    private Map<KeyType, ValueType> componentValue = Collections.emptyMap();

    public PropertyComponentAdapter(Converter<Map<KeyType, ValueType>, Map<KeyType, ValueType>> dataValueConverter,
	    Serializer<Map<KeyType, ValueType>, Object> externalSerializer) {
	super(dataValueConverter, externalSerializer);
    }

    public Map<KeyType, PropertyDefinition<ValueType>> getPropertyDefinitions() {
	return propertyDefinitions;
    }

    public void setPropertyDefinitions(Map<KeyType, PropertyDefinition<ValueType>> value) {
	// keep property definitions as value object
	if (value != null)
	    value = new LinkedHashMap<KeyType, PropertyDefinition<ValueType>>(value);
	// Copies the map so the caller's later changes do not reach the definitions; a null map leaves
	// none, which removes every holder below.
	this.propertyDefinitions.clear();
	if (value != null)
	    this.propertyDefinitions.putAll(value);

	// remove properties that should be removed
	if (this.component == null)
	    throw new IllegalStateException();
	// Reaching this point needs an attached component; without one the check above throws
	// IllegalStateException.
	LinkedHashMap<KeyType, PropertyViewHolder<? extends ValueType>> newMapping = new LinkedHashMap<KeyType, PropertyViewHolder<? extends ValueType>>();
	// Holders are filled from the merged component value, so a rebuilt holder starts with the
	// value already held for its key.
	Map<KeyType, ValueType> input = this.getComponentValue();
	// A holder whose key has no definition now loses its view and is recycled, and is left out of
	// newMapping.
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    if (!this.propertyDefinitions.containsKey(e.getKey())) {
		PropertyComponentAdapter<ViewType, KeyType, ValueType>.PropertyViewHolder<? extends ValueType> holder = e
			.getValue();
		if (holder.itemView != null && holder.itemView.getParent() != null)
		    this.component.removeView(holder.itemView);
		holder.recycle();
	    }
	}

	// create or update available controls
	if (value != null) {
	    for (Map.Entry<KeyType, PropertyDefinition<ValueType>> e : value.entrySet()) {

		final KeyType key = e.getKey();
		final PropertyDefinition<ValueType> propDef = e.getValue();
		final ValueType obj = (input != null) ? input.get(key) : null;

		// reuse/recycle if possible or create a new viewholder
		PropertyViewHolder<? extends ValueType> holder = null;
		// The index of this key among the definitions handled so far, so positions follow
		// definition order.
		final int position = newMapping.size();
		holder = this.mapping.get(key);
		// A holder is reused only for the very same PropertyDefinition object (==); an equal but
		// new instance recycles the old holder and creates a fresh one.
		if (holder != null && holder.propertyDefinition == propDef) {
		    // reuse
		} else {
		    if (holder != null)
			holder.recycle();
		    holder = (PropertyViewHolder<ValueType>) createViewHolder((ViewGroup) this.component, propDef);
		}

		// remap/rebind listeners if required
		holder.bind(propDef, position);
		// bind has already run update and applied the editable and nullable flags, reused holders
		// included, before the value is set.
		holder.setInput(obj);
		// Only views not yet in the component are added, at the end, with full width and wrapped
		// height; reused views keep their place.
		if (holder.itemView.getParent() == null) {
		    this.component.addView(holder.itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		newMapping.put(key, holder);
	    }
	}
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : newMapping.entrySet()) {
	    e.getValue().setComponentValue((this.componentValue != null) ? this.componentValue.get(e.getKey()) : null);
	}

	// Swapped in last, so the getComponentValue call above still read the old holders.
	this.mapping = newMapping;
    }

    @Override
    public void resetState(Map<KeyType, ValueType> initialConversionValue) {
	super.resetState(initialConversionValue);
	// Each holder gets only its own key's value; a null map resets every holder with null.
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> entry : mapping.entrySet()) {
	    entry.getValue()
		    .resetState((initialConversionValue != null) ? initialConversionValue.get(entry.getKey()) : null);
	}
    }

    @Override
    protected void onConverterChanged(Converter<Map<KeyType, ValueType>, Map<KeyType, ValueType>> dataValueConverter) {
    }

    @Override
    public Map<KeyType, ValueType> getInitialValue() {
	// Keys come from the holders, so a key without a holder is absent; values are cast from Object
	// without a check.
	Map<KeyType, ValueType> result = new LinkedHashMap<>();
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    result.put(e.getKey(), (ValueType) e.getValue().getInitialValue());
	}
	return result;
    }

    @Override
    public void setInitialValue(Map<KeyType, ValueType> value) {
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    e.getValue().setInitialValue((value != null) ? value.get(e.getKey()) : null);
	}
    }

    @Override
    public Map<KeyType, ValueType> getDefaultValue() {
	Map<KeyType, ValueType> result = new LinkedHashMap<>();
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    result.put(e.getKey(), (ValueType) e.getValue().getDefaultValue());
	}
	return result;
    }

    @Override
    public void setDefaultValue(Map<KeyType, ValueType> value) {
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    e.getValue().setDefaultValue((value != null) ? value.get(e.getKey()) : null);
	}
    }

    @Override
    protected Map<KeyType, ValueType> getComponentValue() {
	// Starts from the stored map, then replaces each holder's key with that holder's component
	// value coalesced with its default value.
	Map<KeyType, ValueType> result = new LinkedHashMap<>(this.componentValue);
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    result.put(e.getKey(), (ValueType) Objects2.coalesce(e.getValue().getComponentValue(), e.getValue().getDefaultValue()));
	}
	return result;
    }

    @Override
    protected void setComponentValue(Map<KeyType, ValueType> value) {
	this.componentValue = (value != null) ? new LinkedHashMap<KeyType, ValueType>(value) : Collections.<KeyType, ValueType>emptyMap();
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    e.getValue().setComponentValue((value != null) ? value.get(e.getKey()) : null);
	}
    }

    @Override
    public void onEditableSet(boolean editable) {
	// The component's enabled flag is the state that isEditable reads back, and that bind applies
	// to new holders.
	if (this.component != null) {
	    this.component.setEnabled(editable);
	}
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    e.getValue().setEditable(editable);
	}
    }

    @Override
    protected void onAdapterAttached(ViewGroup component) {
	// Views and holders are dropped on attach and on detach, so setPropertyDefinitions must run
	// again to show the properties.
	clear();
    }

    @Override
    protected void onAdapterDetached(ViewGroup component) {
	clear();
    }

    @Override
    public int getState() {
	// ORs the states of all holders, clears the bits in mask 0x70, then ORs in the adapter's own
	// state. Holder states 0x11 and 0x22 give 0x33, which masks to 0x03.
	int viewholderState = 0;
	for (PropertyViewHolder<? extends ValueType> viewHolder : mapping.values()) {
	    viewholderState |= viewHolder.getState();
	}
	// validation bits come from this adapter only
	return (viewholderState & ~0x70) | super.getState();
    }

    private void clear() {
	if (this.component != null)
	    this.component.removeAllViews();
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    e.getValue().recycle();
	}
	mapping.clear();
    }

    protected abstract PropertyViewHolder createViewHolder(ViewGroup wrapper, PropertyDefinition<ValueType> propertyDefinition);

    @Override
    protected void onInputSet(Map<KeyType, ValueType> value, boolean isUserValue) {
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    e.getValue().setInput((value != null) ? value.get(e.getKey()) : null);
	}
    }

    @Override
    protected Map<KeyType, ValueType> getInput() {
	Map<KeyType, ValueType> result = new LinkedHashMap<>(mapping.size());
	for (Map.Entry<KeyType, PropertyViewHolder<? extends ValueType>> e : mapping.entrySet()) {
	    result.put(e.getKey(), (ValueType) e.getValue().getInput());
	}
	return result;
    }

    @Override
    public boolean isEditable() {
	return (this.component != null) ? this.component.isEnabled() : false;
    }

    /**
     * An inner class, so each holder belongs to one adapter and calls back into it.
     */
    public abstract class PropertyViewHolder<T> {
	public final View itemView;
	protected PropertyDefinition<ValueType> propertyDefinition;
	private ValueType componentValue;

	public PropertyViewHolder(View itemView) {
	    this.itemView = itemView;
	    // Keeps itemView out of the instance state that is saved and restored, both on its own and
	    // through its parent.
	    this.itemView.setSaveFromParentEnabled(false);
	    this.itemView.setSaveEnabled(false);
	}

	/**
	 * Final so the order holds: store the definition, let the subclass update the view, then apply
	 * the adapter's editable flag and the definition's nullable flag.
	 */
	public final void bind(PropertyDefinition<ValueType> propertyDefinition, int adapterPosition) {
	    this.propertyDefinition = propertyDefinition;
	    update(propertyDefinition, adapterPosition);

	    setEditable(PropertyComponentAdapter.this.isEditable());
	    setNullable(propertyDefinition.nullable);
	}

	public abstract void reset(ValueType initialConversionValue);

	/**
	 * Sends the map gathered from every holder, so the subclass's getInput must already return the
	 * new value; updateInput runs before finishInput.
	 */
	protected void updatePropertyValue(ValueType input, boolean isUserValue) {
	    Map<KeyType, ValueType> result = PropertyComponentAdapter.this.getInput();
	    PropertyComponentAdapter.this.updateInput(result, isUserValue);
	    PropertyComponentAdapter.this.finishInput();
	}

	public abstract void resetState(ValueType value);

	public abstract void setInput(ValueType input);

	public abstract Object getInput();

	public abstract void setErrors(Set<ValidationError> errors);

	public abstract void setEditable(boolean editable);

	public abstract void setNullable(boolean nullable);

	public abstract Object getDefaultValue();

	public abstract void setDefaultValue(ValueType defaultValue);

	public abstract Object getInitialValue();

	public abstract void setInitialValue(ValueType initialValue);

	public abstract int getState();

	public ValueType getComponentValue() {
	    return componentValue;
	}

	public void setComponentValue(ValueType componentValue) {
	    this.componentValue = componentValue;
	}

	public abstract void update(PropertyDefinition<ValueType> propertyDefinition, int position);

	/**
	 * Does nothing by default; it is called when the holder is dropped, replaced or cleared.
	 */
	public void recycle() {
	}
    }
}
