package ch.abacus.android.lib.viewmodel.forms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.viewmodel.annotation.BindAdapter;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindList;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.list.RecyclerViewComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.CompoundButtonAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.DateTimeAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.ItemViewAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.RadioGroupAdapter;
import ch.abacus.android.lib.viewmodel.forms.selection.SpinnerAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.EditTextAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.InputLayoutAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.TextAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextInputLayoutAdapter;
import ch.abacus.android.lib.viewmodel.serialization.EntitySerializer;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.AbstractDateTimeView;
import ch.abacus.android.lib.widget.InputLayout;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.lib.widget.Switch;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.textfield.TextInputLayout;

import java.io.NotSerializableException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

/**
 * Binds the public fields of a form data class to the components of a screen. Each field
 * annotated with {@link BindInput}, {@link BindListInput} or {@link BindList} gets a
 * {@link ComponentAdapter} for the view with the given id; fields annotated with
 * {@link BindProperty} are values without a view. The form keeps for every value the current,
 * the initial and the default value, tracks changes, reports them to its
 * {@link EventListener}s, and saves its state across recreation through {@link #getState()}.
 * <p>
 * Data objects are read and written field by field; fields without a binding annotation are
 * carried over from the last data object given to the form.
 *
 * @param <Data> the form data class, which needs an accessible no-arg constructor
 */
public class FormAdapter<Data> {

    private static final String TAG = FormAdapter.class.getName();

    private static final String KEY_CURRENT = "current";
    private static final String KEY_INITIAL = "initial";
    private static final String KEY_STATE = "state";
    private static final String KEY_BOUND = "bound";
    private static final String KEY_UNBOUND = "unbound";

    /**
     * Receives the events of all values of a form. Values without a component report the id 0.
     */
    public interface EventListener {

        /**
         * Called once for every component when the form is bound.
         */
        void onInit(int componentId, Object value);

        /**
         * Called on every change of a value.
         *
         * @return true to accept the new value as initial value, so it no longer counts as changed
         */
        boolean onChange(int componentId, Object value);

        /**
         * Called at the first change of a run of changes.
         */
        void onChangesStarted(int componentId, Object value);

        /**
         * Called when a run of changes is finished.
         *
         * @param byUser if the value was last changed by the user
         */
        void onChangesFinished(int componentId, Object value, boolean byUser);

        /**
         * @param componentIds the components whose editable state was set, empty for the whole form
         */
        void onEditableStateChanged(int[] componentIds, boolean editable);

        void onMessage(int componentId, LogMessage.Level level, CharSequence title, CharSequence message);
    }

    /**
     * Called for the objects the form creates while it is bound, so they can be injected. Only
     * objects with {@link Inject} members are passed.
     */
    public interface LifeCycleCallbacks {

        void onComponentAdapterCreated(ComponentAdapter adapter);

        void onDataAdapterCreated(Object dataAdapter);

        void onSerializerCreated(Serializer serializer);

        void onConverterCreated(Converter<?, ?> converter);
    }

    /**
     * The saved values, initial values and change flags of a form.
     */
    public static class State implements Parcelable {

        private final Bundle values;
        private final boolean editable;

        State(Bundle values, boolean editable) {
            this.values = values;
            this.editable = editable;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeBundle(values);
            dest.writeInt(editable ? 1 : 0);
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel source) {
                final Bundle values = source.readBundle(State.class.getClassLoader());
                return new State(values, source.readInt() != 0);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }

    /**
     * One bound field.
     */
    private class Binding implements ComponentAdapter.ChangeListener<Object> {
        final Field field;
        final int componentId;
        final View view;
        final ComponentAdapter<View, Object, Object> adapter;
        final Serializer<Object, Object> serializer;

        Binding(Field field, int componentId, View view, ComponentAdapter<View, Object, Object> adapter, Serializer<Object, Object> serializer) {
            this.field = field;
            this.componentId = componentId;
            this.view = view;
            this.adapter = adapter;
            this.serializer = serializer;
        }

        String getName() {
            return field.getName();
        }

        @Override
        public void onChangesStarted(Object value) {
            for (EventListener listener : listeners) {
                listener.onChangesStarted(componentId, value);
            }
        }

        @Override
        public void onMessage(LogMessage.Level level, CharSequence message, CharSequence formatted) {
            for (EventListener listener : listeners) {
                listener.onMessage(componentId, level, message, formatted);
            }
        }

        @Override
        public boolean onChange(Object value) {
            boolean accept = false;
            for (EventListener listener : listeners) {
                accept |= listener.onChange(componentId, value);
            }
            return accept;
        }

        @Override
        public boolean onDelayedChange(Object value) {
            return false;
        }

        @Override
        public void onChangesFinished(Object value, boolean changed) {
            final boolean byUser = (adapter.getState() & 0x2) != 0;
            for (EventListener listener : listeners) {
                listener.onChangesFinished(componentId, value, byUser);
            }
        }
    }

    /**
     * Keeps the value of a field that has no component.
     */
    private static class PropertyAdapter extends BasicComponentAdapter<View, Object, Object> {

        PropertyAdapter(Converter<Object, Object> converter, Serializer<Object, Object> serializer) {
            super(converter, serializer);
        }

        @Override
        protected void onAdapterAttached(View component) {
        }

        @Override
        protected void onAdapterDetached(View component) {
        }

        @Override
        protected void onConverterChanged(Converter<Object, Object> converter) {
        }

        @Override
        protected void onInputSet(Object value, boolean refresh) {
        }

        @Override
        protected void onEditableSet(boolean editable) {
        }

        @Override
        public boolean isEditable() {
            return (getState() & 0x4) != 0;
        }

        @Override
        protected void onErrorsChanged(Set<ValidationError> errors) {
        }

        @Override
        protected Object getInput() {
            return getValue();
        }
    }

    private final Class<Data> dataClass;
    private final List<Binding> bindings = new ArrayList<>();
    private final Map<Integer, Binding> bindingsById = new LinkedHashMap<>();
    private final Map<String, Binding> bindingsByName = new LinkedHashMap<>();
    private final List<Field> unboundFields = new ArrayList<>();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> pendingVisibilities = new LinkedHashMap<>();
    private LifeCycleCallbacks lifeCycleCallbacks;
    private boolean editable = true;

    /**
     * The last data object given to the form; its unbound fields are carried over by
     * {@link #getData()}.
     */
    private Data currentTemplate;
    private Data initialTemplate;

    public FormAdapter(Class<Data> dataClass) {
        this.dataClass = dataClass;
        for (Field field : dataClass.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && !field.isAnnotationPresent(BindInput.class) && !field.isAnnotationPresent(BindListInput.class)
                    && !field.isAnnotationPresent(BindList.class) && !field.isAnnotationPresent(BindProperty.class)) {
                unboundFields.add(field);
            }
        }
    }

    public void setLifeCycleCallbacks(LifeCycleCallbacks lifeCycleCallbacks) {
        this.lifeCycleCallbacks = lifeCycleCallbacks;
    }

    public void addOnInputChangedListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnInputChangedListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Creates the adapters of all annotated fields and attaches them to the views of the activity.
     * List adapters come from the activity's {@link ProvidesAdapter} methods or are created from
     * the annotation, and are also assigned to its {@link BindAdapter} fields.
     *
     * @param activity the activity holding the components
     */
    @SuppressWarnings("unchecked")
    public void bind(Activity activity) {
        if (!bindings.isEmpty()) {
            throw new IllegalStateException("form is already bound");
        }
        final Map<Integer, Method> providers = new LinkedHashMap<>();
        final Map<Integer, List<Field>> adapterFields = new LinkedHashMap<>();
        for (Class<?> c = activity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                final ProvidesAdapter provides = method.getAnnotation(ProvidesAdapter.class);
                // A method of a subclass wins over one of its superclass for the same component.
                if (provides != null && !providers.containsKey(provides.forComponent())) {
                    providers.put(provides.forComponent(), method);
                }
            }
            for (Field field : c.getDeclaredFields()) {
                final BindAdapter bindAdapter = field.getAnnotation(BindAdapter.class);
                if (bindAdapter != null) {
                    List<Field> fields = adapterFields.get(bindAdapter.ofComponent());
                    if (fields == null) {
                        adapterFields.put(bindAdapter.ofComponent(), fields = new ArrayList<>());
                    }
                    fields.add(field);
                }
            }
        }

        for (Field field : dataClass.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            final int componentId;
            final Class<? extends Converter> converterClass;
            final Class<? extends ComponentAdapter> adapterClass;
            final Class<? extends Serializer> serializerClass;
            final Class<?> listAdapterClass;
            final boolean list;
            final BindInput bindInput = field.getAnnotation(BindInput.class);
            final BindListInput bindListInput = field.getAnnotation(BindListInput.class);
            final BindList bindList = field.getAnnotation(BindList.class);
            final BindProperty bindProperty = field.getAnnotation(BindProperty.class);
            if (bindInput != null) {
                componentId = bindInput.component();
                converterClass = bindInput.converter();
                adapterClass = bindInput.componentAdapter();
                serializerClass = bindInput.serializer();
                listAdapterClass = null;
                list = false;
            } else if (bindListInput != null) {
                componentId = bindListInput.component();
                converterClass = bindListInput.converter();
                adapterClass = bindListInput.componentAdapter();
                serializerClass = bindListInput.serializer();
                listAdapterClass = bindListInput.listAdapter();
                list = false;
            } else if (bindList != null) {
                componentId = bindList.component();
                converterClass = bindList.converter();
                adapterClass = ComponentAdapter.class;
                serializerClass = bindList.serializer();
                listAdapterClass = bindList.listAdapter();
                list = true;
            } else if (bindProperty != null) {
                componentId = 0;
                converterClass = NOOPConverter.class;
                adapterClass = ComponentAdapter.class;
                serializerClass = bindProperty.serializer();
                listAdapterClass = null;
                list = false;
            } else {
                continue;
            }

            final View view = componentId != 0 ? activity.findViewById(componentId) : null;

            Serializer<Object, Object> serializer = null;
            if (serializerClass != Serializer.class) {
                serializer = (Serializer<Object, Object>) newInstance(serializerClass);
                if (lifeCycleCallbacks != null && needsInjection(serializer)) {
                    lifeCycleCallbacks.onSerializerCreated(serializer);
                }
            }

            final Converter<Object, Object> converter;
            if (converterClass == NOOPConverter.class && view != null && isTextComponent(view)
                    && CharSequence.class.isAssignableFrom(field.getType())) {
                // Text components hand over Editables, which a String field cannot take.
                converter = (Converter<Object, Object>) (Converter<?, ?>) new TextConverter();
            } else {
                converter = (Converter<Object, Object>) newInstance(converterClass);
                if (lifeCycleCallbacks != null && needsInjection(converter)) {
                    lifeCycleCallbacks.onConverterCreated(converter);
                }
            }

            View componentView = view;
            if (view != null && listAdapterClass != null) {
                Object listAdapter;
                final Method provider = providers.get(componentId);
                if (provider != null) {
                    listAdapter = invoke(activity, provider);
                } else {
                    listAdapter = newListAdapter(activity, listAdapterClass);
                    if (lifeCycleCallbacks != null && needsInjection(listAdapter)) {
                        lifeCycleCallbacks.onDataAdapterCreated(listAdapter);
                    }
                }
                final View listView = setListAdapter(view, listAdapter, list);
                if (list) {
                    componentView = listView;
                }
                final List<Field> targets = adapterFields.get(componentId);
                if (targets != null) {
                    for (Field target : targets) {
                        set(target, activity, listAdapter);
                    }
                }
            }

            final ComponentAdapter<View, Object, Object> adapter;
            if (componentView == null) {
                adapter = new PropertyAdapter(converter, serializer);
            } else {
                ComponentAdapter<View, Object, Object> created;
                final View inputView = componentView instanceof InputLayout && !list ? ((InputLayout) componentView).getInputView() : componentView;
                if (adapterClass != ComponentAdapter.class) {
                    created = (ComponentAdapter<View, Object, Object>) newComponentAdapter(adapterClass, converter, serializer);
                } else {
                    created = (ComponentAdapter<View, Object, Object>) createComponentAdapter(inputView, converter, serializer);
                }
                if (lifeCycleCallbacks != null && needsInjection(created)) {
                    lifeCycleCallbacks.onComponentAdapterCreated(created);
                }
                if (inputView != componentView) {
                    created = (ComponentAdapter<View, Object, Object>) (ComponentAdapter<?, ?, ?>) new InputLayoutAdapter<>(created);
                }
                adapter = created;
            }

            final Binding binding = new Binding(field, componentId, view, adapter, serializer);
            adapter.setChangeListener(binding);
            adapter.setNullable(!field.getType().isPrimitive());
            adapter.setEditable(editable);
            if (componentView != null) {
                adapter.attachTo(componentView);
            }
            bindings.add(binding);
            bindingsByName.put(binding.getName(), binding);
            if (componentId != 0) {
                bindingsById.put(componentId, binding);
            }
        }

        for (Map.Entry<Integer, Integer> pending : pendingVisibilities.entrySet()) {
            getBinding(pending.getKey()).adapter.setVisibility(pending.getValue());
        }
        pendingVisibilities.clear();

        for (Binding binding : bindings) {
            if (binding.view != null) {
                for (EventListener listener : listeners) {
                    listener.onInit(binding.componentId, binding.adapter.getValue());
                }
            }
        }
    }

    /**
     * Chooses the adapter for a component by its type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ComponentAdapter<?, ?, ?> createComponentAdapter(View view, Converter converter, Serializer serializer) {
        if (view instanceof TextInputLayout) {
            return new TextInputLayoutAdapter(EditTextAdapter.DEFAULT_MODE, converter, serializer);
        } else if (view instanceof Switch) {
            return new SwitchAdapter(converter, serializer);
        } else if (view instanceof CompoundButton) {
            return new CompoundButtonAdapter(converter, serializer);
        } else if (view instanceof EditText) {
            return new EditTextAdapter(converter, serializer);
        } else if (view instanceof TextView) {
            return new TextAdapter(converter, serializer);
        } else if (view instanceof Spinner) {
            return new SpinnerAdapter(converter, serializer);
        } else if (view instanceof RadioGroup) {
            return new RadioGroupAdapter(converter, serializer);
        } else if (view instanceof ItemView) {
            return new ItemViewAdapter(converter, serializer);
        } else if (view instanceof AbstractDateTimeView) {
            return new DateTimeAdapter(converter, serializer);
        } else if (view instanceof RecyclerView) {
            return new RecyclerViewComponentAdapter(converter, serializer);
        }
        throw new IllegalArgumentException("no component adapter for " + view.getClass().getName());
    }

    private static boolean isTextComponent(View view) {
        if (view instanceof InputLayout) {
            view = ((InputLayout) view).getInputView();
        }
        return view instanceof TextInputLayout || (view instanceof TextView && !(view instanceof CompoundButton));
    }

    /**
     * Sets a list adapter on a Spinner, an ItemView or a RecyclerView, looking through an
     * InputLayout, or for a list on the first RecyclerView inside the component.
     *
     * @return the view the adapter was set on
     */
    @SuppressWarnings("rawtypes")
    private static View setListAdapter(View view, Object listAdapter, boolean list) {
        View target = view instanceof InputLayout ? ((InputLayout) view).getInputView() : view;
        if (list) {
            target = findRecyclerView(view);
        }
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).setAdapter((RecyclerView.Adapter) listAdapter);
        } else if (target instanceof ItemView) {
            ((ItemView) target).setAdapter((ItemView.Adapter) listAdapter);
        } else if (target instanceof Spinner) {
            ((Spinner) target).setAdapter((android.widget.SpinnerAdapter) listAdapter);
        } else {
            throw new IllegalArgumentException("cannot set a list adapter on " + (target != null ? target.getClass().getName() : view.getClass().getName()));
        }
        return target;
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object newListAdapter(Context context, Class<?> type) {
        try {
            return construct(type.getConstructor(Context.class), context);
        } catch (NoSuchMethodException e) {
            try {
                // e.g. ArrayAdapter, which needs a row layout
                return construct(type.getConstructor(Context.class, int.class), context, android.R.layout.simple_spinner_item);
            } catch (NoSuchMethodException e2) {
                throw new IllegalArgumentException("no (Context) constructor in " + type.getName(), e);
            }
        }
    }

    private static Object newComponentAdapter(Class<?> type, Converter<?, ?> converter, Serializer<?, ?> serializer) {
        for (Constructor<?> constructor : type.getConstructors()) {
            final Class<?>[] params = constructor.getParameterTypes();
            if (params.length == 2 && params[0].isAssignableFrom(Converter.class) && params[1].isAssignableFrom(Serializer.class)) {
                return construct(constructor, converter, serializer);
            }
        }
        throw new IllegalArgumentException("no (Converter, Serializer) constructor in " + type.getName());
    }

    private static Object newInstance(Class<?> type) {
        try {
            final Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return construct(constructor);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("no no-arg constructor in " + type.getName(), e);
        }
    }

    private static Object construct(Constructor<?> constructor, Object... args) {
        try {
            return constructor.newInstance(args);
        } catch (Exception e) {
            throw new IllegalStateException("failed to create " + constructor.getDeclaringClass().getName(), e);
        }
    }

    private static Object invoke(Object target, Method method) {
        try {
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Exception e) {
            throw new IllegalStateException("failed to call " + method, e);
        }
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException("failed to set " + field, e);
        }
    }

    /**
     * @return true if the class of the object or one of its superclasses has an {@link Inject}
     * member
     */
    private static boolean needsInjection(Object object) {
        if (object == null) {
            return false;
        }
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (hasInject(c.getDeclaredFields()) || hasInject(c.getDeclaredMethods()) || hasInject(c.getDeclaredConstructors())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasInject(AccessibleObject[] members) {
        for (AccessibleObject member : members) {
            if (member.isAnnotationPresent(Inject.class)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // data

    private Data newData() {
        try {
            final Constructor<Data> constructor = dataClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("failed to create " + dataClass.getName(), e);
        }
    }

    private static Object read(Field field, Object data) {
        if (data == null) {
            return null;
        }
        try {
            return field.get(data);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null value leaves a primitive field as it is.
     */
    private static void write(Field field, Object data, Object value) {
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(data, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new IllegalStateException("cannot set " + field + " to " + value, e);
        }
    }

    private Data createData(Data template, boolean initial) {
        final Data data = newData();
        if (template != null) {
            for (Field field : unboundFields) {
                write(field, data, read(field, template));
            }
        }
        for (Binding binding : bindings) {
            write(binding.field, data, initial ? binding.adapter.getInitialValue() : binding.adapter.getValue());
        }
        return data;
    }

    /**
     * @return a new data object with the current values (or the default of a value that is null)
     */
    public Data getData() {
        return createData(currentTemplate, false);
    }

    /**
     * @return a new data object with the initial values
     */
    public Data getInitialData() {
        return createData(initialTemplate != null ? initialTemplate : currentTemplate, true);
    }

    /**
     * Sets the default values, which replace null values. Null sets no defaults.
     */
    public void setDefaultData(Data data) {
        for (Binding binding : bindings) {
            binding.adapter.setDefaultValue(read(binding.field, data));
        }
    }

    /**
     * Sets the initial values, against which changes are detected, but keeps current values and
     * change flags.
     */
    public void setInitialData(Data data) {
        initialTemplate = data;
        if (currentTemplate == null) {
            currentTemplate = data;
        }
        for (Binding binding : bindings) {
            binding.adapter.setInitialValue(read(binding.field, data));
        }
    }

    /**
     * Makes the given data the initial and the current data, and clears all change flags.
     */
    public void reset(Data data) {
        initialTemplate = data;
        currentTemplate = data;
        for (Binding binding : bindings) {
            binding.adapter.reset(read(binding.field, data));
        }
    }

    /**
     * Sets the current values as programmatic changes.
     *
     * @param notify if the listeners are told about the values that changed
     */
    public void setCurrentData(Data data, boolean notify) {
        currentTemplate = data;
        for (Binding binding : bindings) {
            binding.adapter.setCurrentValue(read(binding.field, data), false, notify);
        }
    }

    /**
     * Reloads the entities among the current values from their store and shows all values again.
     */
    @SuppressWarnings("unchecked")
    public void refreshCurrentData() {
        for (Binding binding : bindings) {
            final Object value = binding.adapter.getValue();
            if (value != null && binding.serializer instanceof EntitySerializer) {
                ((EntitySerializer<Object, Object>) binding.serializer).refresh(value);
            }
            binding.adapter.refresh();
        }
    }

    /**
     * Makes the current values the initial values after they have been saved.
     */
    public void consumeChanges() {
        for (Binding binding : bindings) {
            binding.adapter.resetState(binding.adapter.getValue());
        }
        currentTemplate = getData();
        initialTemplate = currentTemplate;
    }

    /**
     * @return true if any value differs from its initial value
     */
    public boolean hasChanged() {
        for (Binding binding : bindings) {
            if (binding.adapter.hasChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the user changed any value since the last reset
     */
    public boolean wasModifiedByUser() {
        for (Binding binding : bindings) {
            if ((binding.adapter.getState() & 0x1) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the user changed the value of the component since the last reset
     */
    public boolean wasModifiedByUser(int componentId) {
        return (getBinding(componentId).adapter.getState() & 0x1) != 0;
    }

    public Object getDtoValue(Data data, int componentId) {
        return read(getBinding(componentId).field, data);
    }

    public void setDtoValue(Data data, int componentId, Object value) {
        write(getBinding(componentId).field, data, value);
    }

    // ------------------------------------------------------------------------------------------
    // components

    private Binding getBinding(int componentId) {
        final Binding binding = bindingsById.get(componentId);
        if (binding == null) {
            throw new IllegalArgumentException("no value bound to component " + componentId);
        }
        return binding;
    }

    private Binding getBinding(String property) {
        final Binding binding = bindingsByName.get(property);
        if (binding == null) {
            throw new IllegalArgumentException("no value bound to property " + property);
        }
        return binding;
    }

    /**
     * @return true if every given component is bound and present on the screen
     */
    public boolean containsComponents(int... componentIds) {
        for (int id : componentIds) {
            final Binding binding = bindingsById.get(id);
            if (binding == null || binding.view == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the bound view, or null if it is not on the screen or no value is bound to it
     */
    public View getComponent(int componentId) {
        final Binding binding = bindingsById.get(componentId);
        return binding != null ? binding.view : null;
    }

    /**
     * @return the adapter of the component, or null if the component is not bound
     */
    public ComponentAdapter getComponentAdapter(int componentId) {
        final Binding binding = bindingsById.get(componentId);
        return binding != null ? binding.adapter : null;
    }

    public ComponentAdapter getComponentAdapterOrThrow(int componentId) {
        return getBinding(componentId).adapter;
    }

    @SuppressWarnings("unchecked")
    public <A, B> Converter<A, B> getConverter(int componentId) {
        return (Converter<A, B>) (Converter<?, ?>) getBinding(componentId).adapter.getConverter();
    }

    /**
     * Replaces the converter of a component. The value is kept if both converters are of the same
     * type.
     */
    @SuppressWarnings("unchecked")
    public void setConverter(int componentId, Converter<?, ?> converter) {
        getBinding(componentId).adapter.setConverter((Converter<Object, Object>) converter);
    }

    /**
     * @return the current value of the component, or its default if it has none
     */
    public Object getCurrentValue(int componentId) {
        return getBinding(componentId).adapter.getValue();
    }

    /**
     * Sets the value of a component.
     *
     * @param userInput if the change counts as made by the user, and the listeners are told
     */
    public void setCurrentValue(int componentId, Object value, boolean userInput) {
        getBinding(componentId).adapter.setCurrentValue(value, userInput, userInput);
    }

    /**
     * Sets the value of a field by its name, also of fields without component.
     *
     * @param userInput if the change counts as made by the user, and the listeners are told
     */
    public void setCurrentValue(String property, Object value, boolean userInput) {
        getBinding(property).adapter.setCurrentValue(value, userInput, userInput);
    }

    /**
     * Shows the values of the given components again, e.g. after their converters changed state.
     */
    public void refresh(int... componentIds) {
        for (int id : componentIds) {
            getBinding(id).adapter.refresh();
        }
    }

    /**
     * Sets the hint of a bound component; a component without a bound value (e.g. a plain label)
     * is left as it is.
     */
    public void setHint(int componentId, CharSequence hint) {
        if (!bindingsById.containsKey(componentId)) {
            return;
        }
        final ComponentAdapter<View, Object, Object> adapter = getBinding(componentId).adapter;
        adapter.setHint(hint);
        adapter.refresh();
    }

    public void setHint(int componentId, int hintId) {
        final ComponentAdapter<View, Object, Object> adapter = getBinding(componentId).adapter;
        adapter.setHint(hintId);
        adapter.refresh();
    }

    public void setVisibility(int visibility, int... componentIds) {
        for (int id : componentIds) {
            // Before bind (e.g. from onPreBind) the visibility is kept and applied when bound.
            if (bindings.isEmpty()) {
                pendingVisibilities.put(id, visibility);
            } else {
                getBinding(id).adapter.setVisibility(visibility);
            }
        }
    }

    /**
     * @return the visibility of the bound view, or GONE if it is not on the screen
     */
    public int getVisibility(int componentId) {
        final View view = getBinding(componentId).view;
        return view != null ? view.getVisibility() : View.GONE;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Sets all values of the form editable or read-only.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        for (Binding binding : bindings) {
            binding.adapter.setEditable(editable);
        }
        for (EventListener listener : listeners) {
            listener.onEditableStateChanged(new int[0], editable);
        }
    }

    /**
     * Sets the given components editable or read-only.
     */
    public void setEditable(boolean editable, int... componentIds) {
        for (int id : componentIds) {
            getBinding(id).adapter.setEditable(editable);
        }
        for (EventListener listener : listeners) {
            listener.onEditableStateChanged(componentIds.clone(), editable);
        }
    }

    // ------------------------------------------------------------------------------------------
    // state

    private Object serialize(Binding binding, Object value) throws ObjectStreamException {
        return value != null && binding.serializer != null ? binding.serializer.serialize(value) : value;
    }

    private Object deserialize(Binding binding, Object value) throws ObjectStreamException {
        return value != null && binding.serializer != null ? binding.serializer.deserialize(value) : value;
    }

    private static void put(Bundle bundle, String key, Object value) throws NotSerializableException {
        if (value == null) {
            bundle.putString(key, null);
        } else if (value instanceof Bundle) {
            bundle.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof CharSequence) {
            bundle.putCharSequence(key, (CharSequence) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else {
            throw new NotSerializableException(value.getClass().getName());
        }
    }

    /**
     * @return the current, initial and change state of all values, to be restored with
     * {@link #setState(State)}
     */
    public State getState() {
        final Bundle bound = new Bundle();
        for (Binding binding : bindings) {
            final Bundle entry = new Bundle();
            try {
                put(entry, KEY_CURRENT, serialize(binding, binding.adapter.getValue()));
                put(entry, KEY_INITIAL, serialize(binding, binding.adapter.getInitialValue()));
            } catch (ObjectStreamException | RuntimeException e) {
                // e.g. an entity not stored yet; the value is then taken from the data loaded again
                Log.w(TAG, "not saved: " + binding.field, e);
                continue;
            }
            entry.putInt(KEY_STATE, binding.adapter.getState());
            bound.putBundle(binding.getName(), entry);
        }
        final Bundle unbound = new Bundle();
        if (currentTemplate != null) {
            for (Field field : unboundFields) {
                try {
                    put(unbound, field.getName(), read(field, currentTemplate));
                } catch (NotSerializableException e) {
                    // such a field is set in code and gets its value there again
                    Log.w(TAG, "not saved: " + field);
                }
            }
        }
        final Bundle values = new Bundle();
        values.putBundle(KEY_BOUND, bound);
        values.putBundle(KEY_UNBOUND, unbound);
        return new State(values, editable);
    }

    /**
     * Restores the values and change flags saved by {@link #getState()}.
     */
    public void setState(State state) {
        final Bundle bound = state.values.getBundle(KEY_BOUND);
        final Bundle unbound = state.values.getBundle(KEY_UNBOUND);
        final Data template = newData();
        if (unbound != null) {
            for (Field field : unboundFields) {
                if (unbound.containsKey(field.getName())) {
                    write(field, template, unbound.get(field.getName()));
                }
            }
        }
        currentTemplate = template;
        initialTemplate = template;
        editable = state.editable;
        for (Binding binding : bindings) {
            final Bundle entry = bound != null ? bound.getBundle(binding.getName()) : null;
            if (entry != null) {
                try {
                    final Object initial = deserialize(binding, entry.get(KEY_INITIAL));
                    final Object current = deserialize(binding, entry.get(KEY_CURRENT));
                    binding.adapter.resetState(initial);
                    binding.adapter.setCurrentValue(current, false, false);
                } catch (ObjectStreamException e) {
                    throw new IllegalStateException("cannot restore the value of " + binding.field, e);
                }
                binding.adapter.setState(entry.getInt(KEY_STATE));
            }
        }
    }

    /**
     * Serializes the bound values of a data object, e.g. to pass them to another activity.
     */
    public Bundle toBundle(Data data) throws ObjectStreamException {
        final Bundle bundle = new Bundle();
        for (Binding binding : bindings) {
            put(bundle, binding.getName(), serialize(binding, read(binding.field, data)));
        }
        return bundle;
    }

    /**
     * Writes the values serialized by {@link #toBundle(Object)} into a data object. Values missing
     * in the bundle are left as they are.
     */
    public void bundleToDto(Bundle bundle, Data data) throws ObjectStreamException {
        for (Binding binding : bindings) {
            if (bundle.containsKey(binding.getName())) {
                write(binding.field, data, deserialize(binding, bundle.get(binding.getName())));
            }
        }
    }

    public void printDebugInfo() {
        for (Binding binding : bindings) {
            final ComponentAdapter<View, Object, Object> adapter = binding.adapter;
            Log.d(TAG, binding.getName() + ": current=" + adapter.getValue() + ", initial=" + adapter.getInitialValue()
                    + ", default=" + adapter.getDefaultValue() + ", changed=" + adapter.hasChanged()
                    + ", state=0x" + Integer.toHexString(adapter.getState()));
        }
    }
}
