/*
 * Builds and binds one form row for each user-defined field of an activity or expense entry.
 * updateProperties loads property definitions for an account, an item type and three scope
 * enumerators, then installs them together with the entry's current values. createViewHolder picks
 * a row holder per definition: a spinner for enumerations, otherwise a switch, a numeric field or
 * a text field. Each holder wraps a component adapter, converts stored Serializable values into
 * its widget's type, and reports edits back through updatePropertyValue. Validation errors reach
 * holders by matching the first element of their property path, and static helpers convert scalars
 * to and from strings.
 */
package ch.abacus.android.abaclik2.activity.activity;

import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.util.Objects2;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.BigDecimalConverter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.PropertyComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.PropertyDefinition;
import ch.abacus.android.lib.viewmodel.forms.SwitchAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.SpinnerAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.EditTextAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.InputLayoutAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextInputLayoutAdapter;
import ch.abacus.android.lib.viewmodel.listview.BeanListAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.InputLayout;
import ch.abacus.android.lib.widget.Switch;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.Lists;

import io.zerocopy.json.schema.JsonSchemaV7;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

public class ItemPropertyComponentAdapter extends PropertyComponentAdapter<LinearLayout, String, Serializable> {
    private static final String TAG = ItemPropertyComponentAdapter.class.getName();

    /**
     * These three fields are assigned by ItemPropertyComponentAdapter$$InjectAdapter and stay null
     * until injection has run; of the three, only itemManager is read in this class.
     */
    @Inject
    DaoSession daoSession;
    @Inject
    ItemManager itemManager;
    @Inject
    AbaCliKPreferenceManager preferenceManager;

    public ItemPropertyComponentAdapter(Converter<Map<String, Serializable>, Map<String, Serializable>> converter, Serializer<Map<String, Serializable>, Object> serializer) {
        super(converter, serializer);
    }

    /**
     * A row's widget is chosen from the definition alone, and an enumeration takes precedence over
     * the declared type. For example, a NUMBER definition with an enumeration gets a spinner row,
     * not a numeric field.
     */
    @Override
    protected PropertyViewHolder createViewHolder(ViewGroup parent, PropertyDefinition<Serializable> propertyDefinition) {
        // The adapter must already have its component set before any rows are created; otherwise
        // IllegalStateException is thrown.
        if (component == null) {
            throw new IllegalStateException();
        }

        // A missing definition yields no holder at all rather than an exception.
        if (propertyDefinition == null) {
            return null;
        }

        if (propertyDefinition.enumeration != null) {
            return new EnumeratorPropertyViewHolder(parent);
        }

        // Only STRING, BOOLEAN and NUMBER have a row type; every other type throws
        // IllegalArgumentException.
        switch (propertyDefinition.type) {
            case STRING:
                return new StringPropertyViewHolder(parent);
            case BOOLEAN:
                return new BooleanPropertyViewHolder(parent);
            case NUMBER:
                return new NumberPropertyViewHolder(parent);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The activity form's type, project and work package scope the user fields that are loaded for
     * the account as ACTIVITY items. The resulting definitions are then installed together with
     * the form's stored custom values.
     */
    public void updateProperties(FormData formData, boolean notifyChanges) {
        // Arrays.asList is copied into a new ArrayList, so the list handed to the item manager can
        // be resized.
        List<Enumerator> scopeEnumerators = Lists.newArrayList(Arrays.asList(formData.activityType, formData.project, formData.workPackage));

        LinkedHashMap<String, PropertyDefinition<Serializable>> propertyDefinitions = itemManager.loadUserFieldPropertyDefinitions(formData.account, Item.Type.ACTIVITY, scopeEnumerators);
        init(propertyDefinitions, formData.customProperties, notifyChanges);
    }

    /**
     * Mirrors the activity variant, but scopes by the expense form's expense type and loads
     * EXPENSE item definitions.
     */
    public void updateProperties(ch.abacus.android.abaclik2.activity.expense.FormData formData, boolean notifyChanges) {
        List<Enumerator> scopeEnumerators = Lists.newArrayList(Arrays.asList(formData.expenseType, formData.project, formData.workPackage));
        LinkedHashMap<String, PropertyDefinition<Serializable>> propertyDefinitions = itemManager.loadUserFieldPropertyDefinitions(formData.account, Item.Type.EXPENSE, scopeEnumerators);
        init(propertyDefinitions, formData.customProperties, notifyChanges);
    }

    /**
     * Definitions are installed before the values, so that the values are applied against the new
     * set of properties rather than the previous one.
     */
    private void init(LinkedHashMap<String, PropertyDefinition<Serializable>> propertyDefinitions, Map<String, Serializable> currentValues, boolean notifyChanges) {
        setPropertyDefinitions(propertyDefinitions);
        setCurrentValue(currentValues, notifyChanges, true);
    }

    /**
     * Returns null when either the enumerator or its value is null; otherwise the raw value is
     * passed through ApiHelper.castScalar to String.
     */
    public static String toString(LabelledEnumerator serializable) {
        return serializable == null || serializable.value == null ? null : ApiHelper.castScalar(String.class, serializable.value);
    }

    public static String toString(Boolean serializable) {
        return serializable != null ? serializable.toString() : null;
    }

    public static String toString(BigDecimal serializable) {
        return serializable != null ? serializable.toString() : null;
    }

    public static String toString(String serializable) {
        return serializable != null ? serializable.toString() : null;
    }

    /**
     * The type argument is not used; any non-null object is rendered with its own toString.
     */
    public static String toString(JsonSchemaV7.Type type, Object serializable) {
        return serializable != null ? serializable.toString() : null;
    }

    /**
     * A null string gives null for every target type. BigDecimal text is parsed, so "12.50"
     * becomes 12.50, while "abc" throws NumberFormatException. String targets return the input
     * unchanged, and a target type outside BigDecimal, String and Boolean throws
     * IllegalArgumentException.
     */
    public static <T> T fromString(Class<T> valueType, String string) {
        if (string == null) {
            return null;
        } else if (BigDecimal.class.isAssignableFrom(valueType)) {
            return valueType.cast(new BigDecimal(string));
        } else if (String.class.isAssignableFrom(valueType)) {
            return valueType.cast(string);
        } else if (Boolean.class.isAssignableFrom(valueType)) {
            // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" becomes
            // false.
            return valueType.cast(string != null ? Boolean.valueOf(string) : null);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Any Number subclass, such as Integer or BigDecimal, maps to DECIMAL. Classes other than
     * String, Boolean and Number subclasses throw, with the class named in the message.
     */
    public static ItemProperty.Type getType(Class<?> type) {
        if (String.class.isAssignableFrom(type)) {
            return ItemProperty.Type.STRING;
        } else if (Boolean.class.isAssignableFrom(type)) {
            return ItemProperty.Type.BOOLEAN;
        } else if (Number.class.isAssignableFrom(type)) {
            return ItemProperty.Type.DECIMAL;
        }
        throw new IllegalArgumentException("unimplemented type: " + type);
    }

    /**
     * Each mapped row receives its own subset of the errors. An error whose path is ["amount",
     * "min"] goes only to the row keyed "amount", and errors with an empty path reach no row.
     */
    @Override
    protected void onErrorsChanged(Set<ValidationError> errors) {
        for (Map.Entry<String, PropertyViewHolder<? extends Serializable>> entry : mapping.entrySet()) {
            Set<ValidationError> errorSet = new LinkedHashSet<>();
            for (ValidationError error : errors) {
                // errors are matched to a property by the first element of their property path
                if (error.getPropertyPath().size() >= 1 && entry.getKey().equals(error.getPropertyPath().get(0))) {
                    errorSet.add(error);
                }
            }
            // setErrors is called even when the subset is empty, so rows without any matching
            // error are still updated.
            entry.getValue().setErrors(errorSet);
        }
    }

    /**
     * Switch row for BOOLEAN properties. Every stored value passes through ApiHelper.castScalar to
     * Boolean before it reaches the switch adapter.
     */
    public class BooleanPropertyViewHolder extends PropertyViewHolder<Boolean> {
        private final Switch valueView;
        private final SwitchAdapter<Boolean> componentAdapter;

        public BooleanPropertyViewHolder(View parent) {
            // The layout is inflated without a parent view, so it is not attached here.
            super(View.inflate(parent.getContext(), R.layout.item_property_boolean, null));

            this.valueView = itemView.findViewById(R.id.value_view);
            // NOOPConverter passes the Boolean straight through, and the switch is bound once,
            // here in the constructor.
            this.componentAdapter = new SwitchAdapter<>(new NOOPConverter<Boolean>(), null);
            this.componentAdapter.setChangeListener(new ComponentAdapter.ChangeListener<Boolean>() {
                @Override
                public void onChangesStarted(Boolean serializable) {
                }

                @Override
                public void onMessage(LogMessage.Level level, CharSequence message, CharSequence formatted) {
                }

                // Every change is written back at once with updatePropertyValue, and false is
                // returned.
                @Override
                public boolean onChange(Boolean serializable) {
                    updatePropertyValue(serializable, true);
                    return false;
                }

                @Override
                public boolean onDelayedChange(Boolean serializable) {
                    return false;
                }

                // Final values are written again only when the adapter reports that something
                // changed, so an unchanged edit session causes no extra update.
                @Override
                public void onChangesFinished(Boolean serializable, boolean changed) {
                    if (changed) {
                        updatePropertyValue(serializable, true);
                    }
                }
            });
            this.componentAdapter.attachTo(valueView);
        }

        @Override
        public int getState() {
            return componentAdapter.getState();
        }

        @Override
        public void reset(Serializable value) {
            componentAdapter.reset(ApiHelper.castScalar(Boolean.class, value));
        }

        @Override
        public void resetState(Serializable defaultValue) {
            componentAdapter.resetState(ApiHelper.castScalar(Boolean.class, defaultValue));
        }

        @SuppressWarnings("unchecked")
        @Override
        public Boolean getInitialValue() {
            return componentAdapter.getInitialValue();
        }

        @Override
        public void setInitialValue(Serializable initialValue) {
            componentAdapter.setInitialValue(ApiHelper.castScalar(Boolean.class, initialValue));
        }

        @Override
        public Boolean getDefaultValue() {
            return componentAdapter.getDefaultValue();
        }

        /**
         * A null argument falls back to the definition's default value; both are handed to
         * Objects2.coalesce in that order.
         */
        @Override
        public void setDefaultValue(Serializable defaultValue) {
            componentAdapter.setDefaultValue(ApiHelper.castScalar(Boolean.class, Objects2.coalesce(defaultValue, propertyDefinition.defaultValue)));
        }

        @Override
        public Boolean getInput() {
            return componentAdapter.getValue();
        }

        @Override
        public void setInput(Serializable value) {
            componentAdapter.setCurrentValue(ApiHelper.castScalar(Boolean.class, value), false, true);
        }

        @Override
        public void setEditable(boolean editable) {
            componentAdapter.setEditable(editable);
        }

        @Override
        public void setNullable(boolean nullable) {
            componentAdapter.setNullable(nullable);
        }

        /**
         * Unlike setDefaultValue, a definition without a default makes the switch default to FALSE
         * instead of null.
         */
        @Override
        public void update(PropertyDefinition<Serializable> propertyDefinition, int position) {
            valueView.setLabel(propertyDefinition.name);
            Boolean defaultValue = ApiHelper.castScalar(Boolean.class, Objects2.coalesce(propertyDefinition.defaultValue, Boolean.FALSE));
            componentAdapter.setDefaultValue(defaultValue);
        }

        @Override
        public void setErrors(Set<ValidationError> errors) {
            componentAdapter.setErrors(errors);
        }
    }

    /**
     * Numeric row for NUMBER properties; it reuses the string layout and binds to the text input
     * layout rather than directly to the EditText.
     */
    public class NumberPropertyViewHolder extends PropertyViewHolder<BigDecimal> {
        private final EditText valueView;
        private final TextInputLayout textInputLayout;
        private TextInputLayoutAdapter<BigDecimal> componentAdapter;

        public NumberPropertyViewHolder(View parent) {
            super(View.inflate(parent.getContext(), R.layout.item_property_string, null));

            this.valueView = itemView.findViewById(R.id.value_view);
            this.textInputLayout = itemView.findViewById(R.id.text_input_layout);
            // This converter has no bounds and uses scale 9. update replaces it with one whose
            // bounds and scale come from the definition.
            this.componentAdapter = new TextInputLayoutAdapter<>(
                    EditTextAdapter.InputMode.FILTER,
                    new BigDecimalConverter(true, null, null, 9),
                    null
            );
            this.componentAdapter.setChangeListener(new ComponentAdapter.ChangeListener<BigDecimal>() {
                @Override
                public void onChangesStarted(BigDecimal serializable) {
                }

                @Override
                public void onMessage(LogMessage.Level level, CharSequence message, CharSequence formatted) {
                }

                @Override
                public boolean onChange(BigDecimal serializable) {
                    updatePropertyValue(serializable, true);
                    return false;
                }

                @Override
                public boolean onDelayedChange(BigDecimal serializable) {
                    return false;
                }

                @Override
                public void onChangesFinished(BigDecimal serializable, boolean changed) {
                    if (changed) {
                        updatePropertyValue(serializable, true);
                    }
                }
            });
            this.componentAdapter.attachTo(this.textInputLayout);
        }

        @Override
        public int getState() {
            return componentAdapter.getState();
        }

        @Override
        public void reset(Serializable value) {
            componentAdapter.reset(ApiHelper.castScalar(BigDecimal.class, value));
        }

        @Override
        public void resetState(Serializable defaultValue) {
            componentAdapter.resetState(ApiHelper.castScalar(BigDecimal.class, defaultValue));
        }

        @SuppressWarnings("unchecked")
        @Override
        public BigDecimal getInitialValue() {
            return componentAdapter.getInitialValue();
        }

        @Override
        public void setInitialValue(Serializable initialValue) {
            componentAdapter.setInitialValue(ApiHelper.castScalar(BigDecimal.class, initialValue));
        }

        @Override
        public BigDecimal getDefaultValue() {
            return componentAdapter.getDefaultValue();
        }

        @Override
        public void setDefaultValue(Serializable defaultValue) {
            componentAdapter.setDefaultValue(ApiHelper.castScalar(BigDecimal.class, Objects2.coalesce(defaultValue, propertyDefinition.defaultValue)));
        }

        @Override
        public BigDecimal getInput() {
            return componentAdapter.getValue();
        }

        @Override
        public void setInput(Serializable value) {
            componentAdapter.setCurrentValue(ApiHelper.castScalar(BigDecimal.class, value), false, true);
        }

        @Override
        public void setEditable(boolean editable) {
            componentAdapter.setEditable(editable);
        }

        @Override
        public void setNullable(boolean nullable) {
            componentAdapter.setNullable(nullable);
        }

        @Override
        public void update(PropertyDefinition<Serializable> propertyDefinition, int position) {
            // The bound is the largest value with precision digits and scale decimals. For
            // precision 5 and scale 2: 10^5 − 1 = 99999, and moving the point two places left
            // gives 999.99, so the accepted range is −999.99 to 999.99.
            final BigDecimal maximum = BigDecimal.TEN.pow(propertyDefinition.precision).subtract(BigDecimal.ONE).movePointLeft(propertyDefinition.scale);
            final BigDecimal minimum = maximum.negate();
            componentAdapter.setConverter(new BigDecimalConverter(true, minimum, maximum, propertyDefinition.scale));
            componentAdapter.setHint(propertyDefinition.name);
            componentAdapter.setDefaultValue(ApiHelper.castScalar(BigDecimal.class, propertyDefinition.defaultValue));
        }

        @Override
        public void setErrors(Set<ValidationError> errors) {
            componentAdapter.setErrors(errors);
        }
    }

    /**
     * Spinner row for any definition that has an enumeration. The spinner holds LabelledEnumerator
     * entries, while callers see only each entry's raw value.
     */
    public class EnumeratorPropertyViewHolder extends PropertyViewHolder<Serializable> {
        private final InputLayout inputLayout;
        private final Spinner valueView;
        private BeanListAdapter<LabelledEnumerator> enumerationAdapter;
        private InputLayoutAdapter<LabelledEnumerator, LabelledEnumerator> componentAdapter;

        public EnumeratorPropertyViewHolder(View parent) {
            super(View.inflate(parent.getContext(), R.layout.item_property_enumerator, null));
            // A null entry is the "no value" row: its label comes from the no_value string
            // resource, its value text is empty, and both texts are shown disabled.
            this.enumerationAdapter = new BeanListAdapter<LabelledEnumerator>(itemView.getContext(), LabelledEnumerator.class, R.layout.userfield_enumerator_row) {
                @Override
                protected void mapView(View view, LabelledEnumerator item, int position) {
                    TextView labelText = view.findViewById(R.id.label_text);
                    TextView valueText = view.findViewById(R.id.value_text);
                    boolean notNull = item != null;
                    labelText.setText(notNull ? item.label : labelText.getResources().getText(R.string.no_value));
                    valueText.setText(notNull ? Objects.toString(item.value) : null);
                    labelText.setEnabled(notNull);
                    valueText.setEnabled(notNull);
                }
            };
            this.inputLayout = itemView.findViewById(R.id.input_layout);
            // The input layout's input view must be a Spinner, or this cast throws
            // ClassCastException.
            this.valueView = (Spinner) this.inputLayout.getInputView();
            this.valueView.setAdapter(this.enumerationAdapter);
            this.componentAdapter = new InputLayoutAdapter<>(new SpinnerAdapter<LabelledEnumerator>(new NOOPConverter<LabelledEnumerator>(), null));
            this.componentAdapter.setChangeListener(new ComponentAdapter.ChangeListener<LabelledEnumerator>() {
                @Override
                public void onChangesStarted(LabelledEnumerator serializable) {
                }

                @Override
                public void onMessage(LogMessage.Level level, CharSequence message, CharSequence formatted) {
                }

                // The chosen LabelledEnumerator is unwrapped to its raw value, and a null
                // selection is stored as null.
                @Override
                public boolean onChange(LabelledEnumerator serializable) {
                    updatePropertyValue(serializable != null ? serializable.value : null, true);
                    return false;
                }

                @Override
                public boolean onDelayedChange(LabelledEnumerator serializable) {
                    return false;
                }

                @Override
                public void onChangesFinished(LabelledEnumerator serializable, boolean changed) {
                    if (changed) {
                        updatePropertyValue(serializable != null ? serializable.value : null, true);
                    }
                }
            });
            this.componentAdapter.attachTo(this.inputLayout);
        }

        @Override
        public int getState() {
            return this.componentAdapter.getState();
        }

        /**
         * Incoming values are first cast to the definition's own type, then looked up among the
         * entries. A value that matches no entry resets the spinner to null.
         */
        @Override
        public void reset(Serializable value) {
            this.componentAdapter.reset(findEnumerator(ApiHelper.castScalar(propertyDefinition.type, value)));
        }

        @Override
        public void resetState(Serializable defaultValue) {
            this.componentAdapter.resetState(findEnumerator(ApiHelper.castScalar(propertyDefinition.type, defaultValue)));
        }

        @Override
        public Serializable getInitialValue() {
            LabelledEnumerator value = this.componentAdapter.getInitialValue();
            return value != null ? value.value : null;
        }

        /**
         * The initial value is looked up as given, without the cast that reset and resetState
         * apply.
         */
        @Override
        public void setInitialValue(Serializable initialValue) {
            this.componentAdapter.setInitialValue(findEnumerator(initialValue));
        }

        @Override
        public Serializable getDefaultValue() {
            LabelledEnumerator value = this.componentAdapter.getDefaultValue();
            return value != null ? value.value : null;
        }

        /**
         * Candidates in order: the given value's entry, the definition default's entry, then the
         * first spinner entry. After update that first entry is the inserted null row, so this
         * last fallback yields null.
         */
        @Override
        public void setDefaultValue(Serializable defaultValue) {
            this.componentAdapter.setDefaultValue(Objects2.coalesce(findEnumerator(defaultValue), findEnumerator(propertyDefinition.defaultValue), !enumerationAdapter.getData().isEmpty() ? enumerationAdapter.getData().iterator().next() : null));
        }

        /**
         * Linear scan that returns the first entry whose value ApiHelper.equal accepts; the null
         * row is compared with a null value, and null is returned when nothing matches.
         */
        private LabelledEnumerator findEnumerator(Serializable value) {
            for (LabelledEnumerator candidate : enumerationAdapter.getData()) {
                if (ApiHelper.equal(value, candidate != null ? candidate.value : null)) {
                    return candidate;
                }
            }
            return null;
        }

        @Override
        public Serializable getInput() {
            LabelledEnumerator value = this.componentAdapter.getValue();
            return value != null ? value.value : null;
        }

        @Override
        public void setInput(Serializable value) {
            this.componentAdapter.setCurrentValue(findEnumerator(value), false, true);
        }

        @Override
        public void setEditable(boolean editable) {
            this.componentAdapter.setEditable(editable);
        }

        @Override
        public void setNullable(boolean nullable) {
            this.componentAdapter.setNullable(nullable);
        }

        @Override
        public void update(PropertyDefinition<Serializable> propertyDefinition, int position) {
            List<LabelledEnumerator> enumerators = Lists.newArrayList(propertyDefinition.enumeration);
            // The enumeration is copied and a null entry is put at index 0, so the spinner always
            // offers a "no value" choice ahead of the defined values.
            enumerators.add(0, null);
            this.enumerationAdapter.setDataByRef(enumerators);

            this.componentAdapter.setHint(propertyDefinition.name);
            // The default is applied only after the new entries are set, because findEnumerator
            // searches the spinner's current data.
            setDefaultValue(propertyDefinition.defaultValue);
        }

        /**
         * Errors go both to the component adapter and, as combined text, to the input layout. Null
         * errors clear the layout's error text, and the set is copied before formatting.
         */
        @Override
        public void setErrors(Set<ValidationError> errors) {
            this.componentAdapter.setErrors(errors);
            if (this.inputLayout != null) {
                this.inputLayout.setError(errors != null ? ValidationError.createErrorText(new LinkedHashSet<>(errors)) : null);
            }
        }
    }

    /**
     * Text row for STRING properties. Its component adapter is created lazily in update, because
     * the length filter depends on the definition being shown.
     */
    public class StringPropertyViewHolder extends PropertyViewHolder<String> {
        private final EditText valueView;
        private final TextInputLayout textInputLayout;
        private TextInputLayoutAdapter<String> componentAdapter;

        public StringPropertyViewHolder(View parent) {
            super(View.inflate(parent.getContext(), R.layout.item_property_string, null));

            this.valueView = itemView.findViewById(R.id.value_view);
            this.textInputLayout = itemView.findViewById(R.id.text_input_layout);
        }

        /**
         * componentAdapter is null until update has run once, so update must precede this and
         * every other method that uses the adapter.
         */
        public String getInput() {
            return this.componentAdapter.getValue();
        }

        @Override
        public void setInput(Serializable value) {
            this.componentAdapter.setCurrentValue(ApiHelper.castScalar(String.class, value), false, true);
        }

        public void reset(Serializable value) {
            this.componentAdapter.reset(ApiHelper.castScalar(String.class, value));
        }

        @Override
        public int getState() {
            return this.componentAdapter.getState();
        }

        @SuppressWarnings("unchecked")
        @Override
        public String getInitialValue() {
            return this.componentAdapter.getInitialValue();
        }

        @Override
        public void setEditable(boolean editable) {
            this.componentAdapter.setEditable(editable);
        }

        @Override
        public void setNullable(boolean nullable) {
            this.componentAdapter.setNullable(nullable);
        }

        public void resetState(Serializable defaultValue) {
            this.componentAdapter.resetState(ApiHelper.castScalar(String.class, defaultValue));
        }

        @SuppressWarnings("unchecked")
        @Override
        public String getDefaultValue() {
            return this.componentAdapter.getDefaultValue();
        }

        @Override
        public void setDefaultValue(Serializable defaultValue) {
            this.componentAdapter.setDefaultValue(ApiHelper.castScalar(String.class, Objects2.coalesce(defaultValue, propertyDefinition.defaultValue)));
        }

        public void setInitialValue(Serializable initialValue) {
            this.componentAdapter.setInitialValue(ApiHelper.castScalar(String.class, initialValue));
        }

        @Override
        public void update(PropertyDefinition<Serializable> propertyDefinition, int position) {
            // The field is declared as a TextInputLayoutAdapter, so this branch runs only while it
            // is still null. The converter, and with it the length filter, is therefore built once
            // from the definition given to the first update.
            if (!(componentAdapter instanceof TextInputLayoutAdapter)) {
                if (componentAdapter != null) {
                    componentAdapter.attachTo(null);
                    componentAdapter = null;
                }
                componentAdapter = new TextInputLayoutAdapter<String>(EditTextAdapter.InputMode.FILTER, new TextConverter() {
                    private InputFilter[] inputFilters;

                    // filters are built once, from the definition's maximum length
                    {
                        // A maxLength of 40 allows at most 40 characters, and a negative value is
                        // clamped to 0, which blocks all input. With no maxLength, the empty
                        // filter array is used and length is not limited.
                        if (propertyDefinition.maxLength != null) {
                            inputFilters = new InputFilter[]{
                                    new InputFilter.LengthFilter(
                                            Math.max(0, propertyDefinition.maxLength)
                                    )
                            };
                        } else {
                            inputFilters = Converter.EMPTY_INPUT_FILTER_ARRAY;
                        }
                    }

                    @Override
                    public InputFilter[] getInputFilters() {
                        return inputFilters;
                    }
                }, null);
                componentAdapter.setChangeListener(new ComponentAdapter.ChangeListener<String>() {
                    @Override
                    public void onChangesStarted(String serializable) {
                    }

                    @Override
                    public void onMessage(LogMessage.Level level, CharSequence message, CharSequence formatted) {
                    }

                    @Override
                    public boolean onChange(String serializable) {
                        updatePropertyValue(serializable, true);
                        return false;
                    }

                    @Override
                    public boolean onDelayedChange(String serializable) {
                        return false;
                    }

                    @Override
                    public void onChangesFinished(String serializable, boolean changed) {
                        if (changed) {
                            updatePropertyValue(serializable, true);
                        }
                    }
                });
                componentAdapter.attachTo(this.textInputLayout);
            }
            // Hint and default are refreshed on every update, even when the adapter is reused.
            componentAdapter.setHint(propertyDefinition.name);
            componentAdapter.setDefaultValue(ApiHelper.castScalar(String.class, propertyDefinition.defaultValue));
        }

        /**
         * Only the text input layout shows the errors, as one string; the component adapter is not
         * given them.
         */
        @Override
        public void setErrors(Set<ValidationError> errors) {
            if (this.textInputLayout != null) {
                this.textInputLayout.setError(ValidationError.createErrorString(errors));
            }
        }
    }
}
