/*
 * Injects the dependencies of a ProcessEngineSyncTask through Dagger's members injection. attach
 * asks the Linker for one binding per injected field of the task, plus a members binding for
 * BaseSyncTask. getDependencies reports all of these so the graph can link them. injectMembers
 * then takes an instance from each binding and assigns it to the task's fields. attach has to run
 * before injectMembers, because the binding fields stay null until then.
 */
package ch.abacus.android.abainbox.services.peng;

import ch.abacus.android.abainbox.store.CachedProcessDataStore;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.ProcessReportFileStore;
import ch.abacus.android.abainbox.util.BaseSyncTask;
import ch.abacus.android.abainbox.util.CommunicationUtil;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ProcessEngineSyncTask$$InjectAdapter extends Binding<ProcessEngineSyncTask> {
    private Binding<CommunicationUtil> m_CommunicationUtil;
    private Binding<Gson> m_Gson;
    private Binding<ProcessDefinitionStore> m_ProcessDefinitionStore;
    private Binding<ProcessInstanceStore> m_ProcessInstanceStore;
    private Binding<ProcessReportFileStore> m_ProcessReportFileStore;
    private Binding<CachedProcessDataStore> m_CachedProcessDataStore;

    /**
     * Members-injection binding of the base class; it fills the fields that BaseSyncTask declares,
     * which this adapter never assigns itself.
     */
    private Binding<BaseSyncTask> supertype;

    public ProcessEngineSyncTask$$InjectAdapter() {
        // Passes a null provide key and only a members key, so this binding can inject the fields
        // of an existing task but never constructs one; false marks it as not a singleton, and the
        // task class is recorded as what requires it.
        super(null, "members/ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask", false, ProcessEngineSyncTask.class);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        m_CommunicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", ProcessEngineSyncTask.class, getClass().getClassLoader());
        m_Gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", ProcessEngineSyncTask.class, getClass().getClassLoader());
        m_ProcessDefinitionStore = (Binding<ProcessDefinitionStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessDefinitionStore", ProcessEngineSyncTask.class, getClass().getClassLoader());
        m_ProcessInstanceStore = (Binding<ProcessInstanceStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessInstanceStore", ProcessEngineSyncTask.class, getClass().getClassLoader());
        m_ProcessReportFileStore = (Binding<ProcessReportFileStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessReportFileStore", ProcessEngineSyncTask.class, getClass().getClassLoader());
        m_CachedProcessDataStore = (Binding<CachedProcessDataStore>) linker.requestBinding("ch.abacus.android.abainbox.store.CachedProcessDataStore", ProcessEngineSyncTask.class, getClass().getClassLoader());

        // The members/ prefix asks for field injection of BaseSyncTask rather than for an instance
        // of it; the two extra flags are handed on to the Linker's lookup.
        supertype = (Binding<BaseSyncTask>) linker.requestBinding("members/ch.abacus.android.abainbox.util.BaseSyncTask", ProcessEngineSyncTask.class, getClass().getClassLoader(), false, true);
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into getBindings, because the
        // adapter only injects fields and passes nothing to a constructor.
        injectMembersBindings.add(m_CommunicationUtil);
        injectMembersBindings.add(m_Gson);
        injectMembersBindings.add(m_ProcessDefinitionStore);
        injectMembersBindings.add(m_ProcessInstanceStore);
        injectMembersBindings.add(m_ProcessReportFileStore);
        injectMembersBindings.add(m_CachedProcessDataStore);

        injectMembersBindings.add(supertype);
    }
    
    @Override
    public void injectMembers(ProcessEngineSyncTask object) {
        object.m_CommunicationUtil = m_CommunicationUtil.get();
        object.m_Gson = m_Gson.get();
        object.m_ProcessDefinitionStore = m_ProcessDefinitionStore.get();
        object.m_ProcessInstanceStore = m_ProcessInstanceStore.get();
        object.m_ProcessReportFileStore = m_ProcessReportFileStore.get();
        object.m_CachedProcessDataStore = m_CachedProcessDataStore.get();

        // Base-class fields are filled after this class's own fields, so the BaseSyncTask members
        // are only set once this call returns.
        supertype.injectMembers(object);
    }
}
