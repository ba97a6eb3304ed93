/*
 * Dagger members-injection binding for AbsenceListAdapter. attach asks the linker for the
 * ApprovalManager binding and for the members binding of the superclass SimpleRecyclerViewAdapter,
 * and getDependencies reports both as member dependencies so the graph links them first.
 * injectMembers then sets the approvalManager field and hands the object to the superclass binding
 * for its own fields. attach must have run before injectMembers, or both fields are still null.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import ch.abacus.android.abaclik2.manager.ApprovalManager;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} implementation for
 * members/ch.abacus.android.abainbox.activities.ess.absence.AbsenceListAdapter or a super class.
 */
public final class AbsenceListAdapter$$InjectAdapter extends Binding<AbsenceListAdapter>
{
    private Binding<ApprovalManager> approvalManager;
    private Binding<SimpleRecyclerViewAdapter> supertype;

    public AbsenceListAdapter$$InjectAdapter()
    {
        // No provide key, only a members key, and false marks the binding as not a singleton.
        super(null, "members/ch.abacus.android.abainbox.activities.ess.absence.AbsenceListAdapter", false,
                AbsenceListAdapter.class);
    }

    @Override
    public void attach(Linker linker)
    {
        approvalManager = (Binding<ApprovalManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ApprovalManager",
                AbsenceListAdapter.class,
                AbsenceListAdapter$$InjectAdapter.class.getClassLoader());
        // The superclass is requested by its members key with the trailing flags false for
        // requiring injections and true for a library binding, so a superclass without injected
        // fields is accepted.
        supertype = (Binding<SimpleRecyclerViewAdapter>) linker.requestBinding(
            "members/ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter",
            AbsenceListAdapter.class,
            AbsenceListAdapter$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(approvalManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(AbsenceListAdapter object)
    {
        object.approvalManager = approvalManager.get();
        // Runs after the own field, filling fields declared in SimpleRecyclerViewAdapter.
        supertype.injectMembers(object);
    }
}
