/*
 * Lets Dagger 1 construct and inject ProcessFragmentFactory. attach resolves the Context and Gson
 * bindings, get calls the constructor with the Context, and injectMembers then sets the Gson
 * field.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for the fields declared by ProcessFragmentFactory.
 *
 * ProcessFragmentFactory$$InjectAdapter implements the field injection behavior of ProcessFragmentFactory.
 */
public final class ProcessFragmentFactory$$InjectAdapter extends Binding<ProcessFragmentFactory> {

    private Binding<Context> contextBinding;
    private Binding<Gson> gsonBinding;

    public ProcessFragmentFactory$$InjectAdapter()
    {
        // Both a provide key and a members key are given, so this binding can create instances,
        // not only inject them.
        super("ch.abacus.android.abainbox.activities.peng.ProcessFragmentFactory", "members/ch.abacus.android.abainbox.activities.peng.ProcessFragmentFactory", false, ProcessFragmentFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ProcessFragmentFactory.class, ProcessFragmentFactory$$InjectAdapter.class.getClassLoader());
        gsonBinding = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", ProcessFragmentFactory.class, ProcessFragmentFactory$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Context is needed for construction and is listed as a get dependency; Gson is only
        // assigned after construction.
        getBindings.add(contextBinding);
        injectMembersBindings.add(gsonBinding);
    }

    @Override
    public ProcessFragmentFactory get() {
        // Field injection runs after construction, so m_Gson is still null inside the constructor.
        ProcessFragmentFactory result = new ProcessFragmentFactory(contextBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ProcessFragmentFactory object) {
        object.m_Gson = gsonBinding.get();
    }

}
