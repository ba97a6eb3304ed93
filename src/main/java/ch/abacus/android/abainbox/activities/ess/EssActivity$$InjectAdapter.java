/*
 * Supplies dependency injection for EssActivity. attach looks up bindings for the account manager,
 * the process definition store and the task manager, plus the members binding of AbaCliKActivity.
 * injectMembers copies their values into the activity's fields and then hands the activity to the
 * superclass binding. attach must run before get or injectMembers, because until then every
 * binding field is null.
 */
package ch.abacus.android.abainbox.activities.ess;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.lib.manager.task.TaskManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EssActivity$$InjectAdapter extends Binding<EssActivity> {
    private Binding<AbaCliKAccountManager> m_AccountManager;
    private Binding<ProcessDefinitionStore> m_DefinitionStore;
    private Binding<TaskManager> m_TaskManager;
    private Binding<AbaCliKActivity> supertype;

    /**
     * Registers the provide key and the members key for EssActivity; the false flag means no
     * single shared instance is kept, and get builds a new activity on every call.
     */
    public EssActivity$$InjectAdapter() {
        super("ch.abacus.android.abainbox.activities.ess.EssActivity", "members/ch.abacus.android.abainbox.activities.ess.EssActivity", false, EssActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        this.m_AccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", EssActivity.class, getClass().getClassLoader());
        this.m_DefinitionStore = (Binding<ProcessDefinitionStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessDefinitionStore", EssActivity.class, getClass().getClassLoader());
        this.m_TaskManager = (Binding<TaskManager>) linker.requestBinding("ch.abacus.android.lib.manager.task.TaskManager", EssActivity.class, getClass().getClassLoader());
        // Requested with the members key, so it injects the fields that AbaCliKActivity declares
        // rather than building an instance.
        this.supertype = (Binding<AbaCliKActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity", EssActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency is recorded as needed for members injection; nothing is added to
        // getBindings.
        injectMembersBindings.add(this.m_AccountManager);
        injectMembersBindings.add(this.m_DefinitionStore);
        injectMembersBindings.add(this.m_TaskManager);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public EssActivity get() {
        EssActivity essActivity = new EssActivity();
        injectMembers(essActivity);
        return essActivity;
    }

    @Override
    public void injectMembers(EssActivity essActivity) {
        essActivity.m_AccountManager = this.m_AccountManager.get();
        essActivity.m_DefinitionStore = this.m_DefinitionStore.get();
        essActivity.m_TaskManager = this.m_TaskManager.get();
        // The activity's own fields are set first, then the superclass binding fills the fields
        // AbaCliKActivity declares.
        this.supertype.injectMembers(essActivity);
    }
}
