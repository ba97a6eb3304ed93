/*
 * Supplies ZoneTriggerDetailsActivity instances to the Dagger object graph and fills their
 * injected fields. attach resolves two bindings: one for ZoneTriggerManager and one for the
 * members of FormActivity. getDependencies reports both as members-injection dependencies.
 * injectMembers sets the manager field and then hands the object to the FormActivity binding so
 * that the superclass's fields are filled as well. attach must run before get or injectMembers,
 * because both binding fields stay null until then.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for ZoneTriggerDetailsActivity.
 */
public final class ZoneTriggerDetailsActivity$$InjectAdapter extends Binding<ZoneTriggerDetailsActivity> {
    private Binding<ZoneTriggerManager> zoneTriggerManager;
    private Binding<FormActivity> supertype;

    public ZoneTriggerDetailsActivity$$InjectAdapter() {
        // The first key provides the activity and the "members/" key injects into an existing one;
        // false means the binding is not a singleton, so each get builds a new activity.
        super("ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerDetailsActivity", "members/ch.abacus.android.abaclik2.activity.zone.trigger.ZoneTriggerDetailsActivity", false, ZoneTriggerDetailsActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        zoneTriggerManager = (Binding<ZoneTriggerManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneTriggerManager", ZoneTriggerDetailsActivity.class, ZoneTriggerDetailsActivity$$InjectAdapter.class.getClassLoader());
        supertype = (Binding<FormActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.FormActivity", ZoneTriggerDetailsActivity.class, ZoneTriggerDetailsActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(zoneTriggerManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ZoneTriggerDetailsActivity get() {
        ZoneTriggerDetailsActivity result = new ZoneTriggerDetailsActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ZoneTriggerDetailsActivity object) {
        object.zoneTriggerManager = zoneTriggerManager.get();
        // Superclass members are injected after this class's own field, through the FormActivity
        // members binding rather than here.
        supertype.injectMembers(object);
    }
}
