/*
 * Creates EssAbsenceDetailsActivity instances and fills their injected fields through Dagger's
 * linker-based bindings. attach resolves one binding per injected field plus the FormActivity
 * members binding, and getDependencies reports all of them so the linker can resolve them first.
 * get builds an activity with the no-argument constructor and hands it to injectMembers, which
 * copies each binding's value into the matching field and then lets the parent binding fill the
 * FormActivity fields. attach must therefore run before get or injectMembers, because until then
 * every binding field is null.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.EnumeratorManager;
import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.store.ApprovalStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger adapter for the injection of {@link ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceDetailsActivity}
 *
 */
public final class EssAbsenceDetailsActivity$$InjectAdapter extends Binding<EssAbsenceDetailsActivity> {
    private Binding<ApprovalStore> approvalStore;
    private Binding<AddressStore> addressStore;
    private Binding<AbaCliKAccountManager> accountManager;
    private Binding<EnumeratorManager> enumeratorManager;
    private Binding<FormActivity> supertype;

    public EssAbsenceDetailsActivity$$InjectAdapter() {
        // Registers the class name as the provider key and the "members/" prefixed name as the
        // members-injection key, and marks the binding as not a singleton, so each get call builds
        // a new activity.
        super("ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceDetailsActivity", "members/ch.abacus.android.abainbox.activities.ess.absence.EssAbsenceDetailsActivity", false, EssAbsenceDetailsActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        approvalStore = (Binding<ApprovalStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ApprovalStore", EssAbsenceDetailsActivity.class, EssAbsenceDetailsActivity$$InjectAdapter.class.getClassLoader());
        addressStore = (Binding<AddressStore>) linker.requestBinding("ch.abacus.android.abainbox.store.AddressStore", EssAbsenceDetailsActivity.class, EssAbsenceDetailsActivity$$InjectAdapter.class.getClassLoader());
        accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", EssAbsenceDetailsActivity.class, EssAbsenceDetailsActivity$$InjectAdapter.class.getClassLoader());
        enumeratorManager = (Binding<EnumeratorManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.EnumeratorManager", EssAbsenceDetailsActivity.class, EssAbsenceDetailsActivity$$InjectAdapter.class.getClassLoader());
        // Asks for the parent's members-injection key rather than a provider key, so the
        // FormActivity fields are filled by the parent's own binding instead of being listed here.
        supertype = (Binding<FormActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.FormActivity", EssAbsenceDetailsActivity.class, EssAbsenceDetailsActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five bindings go into the members set and none into getBindings, since the activity
        // takes no constructor arguments.
        injectMembersBindings.add(approvalStore);
        injectMembersBindings.add(addressStore);
        injectMembersBindings.add(accountManager);
        injectMembersBindings.add(enumeratorManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public EssAbsenceDetailsActivity get() {
        EssAbsenceDetailsActivity result = new EssAbsenceDetailsActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(EssAbsenceDetailsActivity object) {
        object.approvalStore = approvalStore.get();
        object.addressStore = addressStore.get();
        object.accountManager = accountManager.get();
        object.enumeratorManager = enumeratorManager.get();
        // Runs after the subclass fields are set, so the FormActivity fields are injected last.
        supertype.injectMembers(object);
    }

}
