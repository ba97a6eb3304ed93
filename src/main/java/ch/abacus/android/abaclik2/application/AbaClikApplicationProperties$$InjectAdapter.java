/*
 * Lets Dagger's linker create and inject AbaClikApplicationProperties. attach looks up the members
 * binding of BaseApplicationProperties, and getDependencies reports it. get builds an instance
 * with the no-argument constructor and fills inherited fields through that binding. attach must
 * run before get or injectMembers, because supertype is null until then.
 */
package ch.abacus.android.abaclik2.application;

import ch.abacus.android.lib.application.BaseApplicationProperties;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * THIS CODE WAS GENERATED, DO NOT MODIFY!
 *
 * <p>
 * Source: ch.abacus.android.abaclik2.application.AbaClikApplicationProperties
 */
public final class AbaClikApplicationProperties$$InjectAdapter extends Binding<AbaClikApplicationProperties> {

    // base binding
    private Binding<BaseApplicationProperties> supertype;

    /**
     * Creates binding class and registers lookup key
     */
    public AbaClikApplicationProperties$$InjectAdapter() {
        // The first key serves instance lookups and the "members/" key serves member injection.
        // false marks the binding as not a singleton, so each get call builds a new object.
        super(
                "ch.abacus.android.abaclik2.application.AbaClikApplicationProperties",
                "members/ch.abacus.android.abaclik2.application.AbaClikApplicationProperties",
                false,
                AbaClikApplicationProperties.class);
    }

    @Override
    public void attach(Linker linker) {
        // Get the bindings of the injected values
        supertype = (Binding<BaseApplicationProperties>)linker.requestBinding(
                "members/ch.abacus.android.lib.application.BaseApplicationProperties", AbaClikApplicationProperties.class,
                AbaClikApplicationProperties$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only a member-injection dependency is reported. Nothing goes into getBindings because
        // the constructor takes no injected arguments.
        injectMembersBindings.add(supertype);

    }

    @Override
    public AbaClikApplicationProperties get() {
        AbaClikApplicationProperties result = new AbaClikApplicationProperties();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AbaClikApplicationProperties object) {
        // call injectMembers of base class
        supertype.injectMembers(object);
    }
}
