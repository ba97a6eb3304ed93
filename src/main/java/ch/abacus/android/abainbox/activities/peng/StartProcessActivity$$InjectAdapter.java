/*
 * Supplies Dagger with a binding that creates and field-injects StartProcessActivity. attach
 * resolves one binding for each of the four injected fields, plus the field-injection binding of
 * BaseProcessActivity, through the Linker. getDependencies reports all five to the graph.
 * injectMembers copies each binding's value into the activity and then lets the supertype binding
 * fill the inherited fields. attach must run before get or injectMembers, because the binding
 * fields stay null until it does.
 */
package ch.abacus.android.abainbox.activities.peng;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StartProcessActivity$$InjectAdapter extends Binding<StartProcessActivity> {
    private Binding<RequestBuilder> m_RequestBuilder;
    private Binding<ProcessDefinitionStore> m_ProcessDefinitionStore;
    private Binding<AbaCliKAccountManager> m_AbaCliKAccountManager;
    private Binding<CommunicationUtil> m_CommunicationUtil;
    private Binding<BaseProcessActivity> supertypeBinding;

    public StartProcessActivity$$InjectAdapter() {
        // Registers the activity under its plain key and its members/ key, as a non-singleton,
        // with the activity class named as the type that requires it.
        super("ch.abacus.android.abainbox.activities.peng.StartProcessActivity", "members/ch.abacus.android.abainbox.activities.peng.StartProcessActivity", false, StartProcessActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each lookup goes through the adapter's own class loader, and StartProcessActivity is
        // passed as the requiring type for error reporting.
        m_RequestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", StartProcessActivity.class, StartProcessActivity$$InjectAdapter.class.getClassLoader());
        m_ProcessDefinitionStore = (Binding<ProcessDefinitionStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessDefinitionStore", StartProcessActivity.class, StartProcessActivity$$InjectAdapter.class.getClassLoader());
        m_AbaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", StartProcessActivity.class, StartProcessActivity$$InjectAdapter.class.getClassLoader());
        m_CommunicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", StartProcessActivity.class, StartProcessActivity$$InjectAdapter.class.getClassLoader());
        // The members/ key asks only for field injection of BaseProcessActivity, not for a way to
        // construct it. That lets the activity's inherited fields be filled by the base class's
        // own binding.
        supertypeBinding = (Binding<BaseProcessActivity>) linker.requestBinding("members/ch.abacus.android.abainbox.activities.peng.BaseProcessActivity", StartProcessActivity.class, StartProcessActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency is listed as a members-injection dependency and none as a get
        // dependency, because the activity is built through its no-argument constructor.
        injectMembersBindings.add(m_RequestBuilder);
        injectMembersBindings.add(m_ProcessDefinitionStore);
        injectMembersBindings.add(m_AbaCliKAccountManager);
        injectMembersBindings.add(m_CommunicationUtil);
        injectMembersBindings.add(supertypeBinding);
    }

    @Override
    public StartProcessActivity get() {
        StartProcessActivity result = new StartProcessActivity();
        // Each call creates a fresh activity, since the binding is not a singleton.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(StartProcessActivity object) {
        object.m_RequestBuilder = m_RequestBuilder.get();
        object.m_ProcessDefinitionStore = m_ProcessDefinitionStore.get();
        object.m_AbaCliKAccountManager = m_AbaCliKAccountManager.get();
        object.m_CommunicationUtil = m_CommunicationUtil.get();
        // The activity's own fields are filled before the inherited ones, so all fields are set
        // once injectMembers returns.
        supertypeBinding.injectMembers(object);
    }
}
