/*
 * Performs field injection for BaseProcessActivityFragment under the Dagger 1 runtime. The linker
 * first calls attach to resolve bindings for the account manager, Gson, both process stores and
 * the BaseFragment members binding. getDependencies then reports all five as members-injection
 * dependencies so the graph can check them. injectMembers finally pulls each instance and assigns
 * it straight to the fragment's fields, which is why those fields cannot be private.
 */
package ch.abacus.android.abainbox.activities.peng;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.store.ProcessFileStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.lib.fragment.BaseFragment;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for the fields declared by BaseProcessActivityFragment.
 *
 * BaseProcessActivityFragment$$InjectAdapter implements the field injection behavior of BaseProcessActivityFragment.
 */
public final class BaseProcessActivityFragment$$InjectAdapter extends Binding<BaseProcessActivityFragment> {

    private Binding<AbaCliKAccountManager> m_AccountManager;
    private Binding<Gson> m_Gson;
    private Binding<ProcessFileStore> m_ProcessFileStore;
    private Binding<ProcessInstanceStore> m_ProcessInstanceStore;
    private Binding<BaseFragment> supertype;

    public BaseProcessActivityFragment$$InjectAdapter()
    {
        // The null provide key means this binding can only inject a fragment that already exists,
        // never construct one; the members key string must match the key the linker looks up.
        super(null, "members/ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment", false, BaseProcessActivityFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        m_AccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", BaseProcessActivityFragment.class, BaseProcessActivityFragment$$InjectAdapter.class.getClassLoader());
        m_Gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", BaseProcessActivityFragment.class, BaseProcessActivityFragment$$InjectAdapter.class.getClassLoader());
        m_ProcessFileStore = (Binding<ProcessFileStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessFileStore", BaseProcessActivityFragment.class, BaseProcessActivityFragment$$InjectAdapter.class.getClassLoader());
        m_ProcessInstanceStore = (Binding<ProcessInstanceStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessInstanceStore", BaseProcessActivityFragment.class, BaseProcessActivityFragment$$InjectAdapter.class.getClassLoader());
        // The superclass is requested by its members key, so BaseFragment's own injections are
        // resolved through the same linker as this class's fields.
        supertype = (Binding<BaseFragment>) linker.requestBinding("members/ch.abacus.android.lib.fragment.BaseFragment", BaseProcessActivityFragment.class, BaseProcessActivityFragment$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(m_AccountManager);
        injectMembersBindings.add(m_Gson);
        injectMembersBindings.add(m_ProcessFileStore);
        injectMembersBindings.add(m_ProcessInstanceStore);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(BaseProcessActivityFragment object) {
        object.m_AccountManager = m_AccountManager.get();
        object.m_Gson = m_Gson.get();
        object.m_ProcessFileStore = m_ProcessFileStore.get();
        object.m_ProcessInstanceStore = m_ProcessInstanceStore.get();
        // Superclass fields are injected after this class's fields, by delegating to the
        // BaseFragment binding obtained in attach, so attach must have run before this call.
        supertype.injectMembers(object);
    }

}
