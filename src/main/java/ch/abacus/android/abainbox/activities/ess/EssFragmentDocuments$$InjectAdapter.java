/*
 * Supplies dependency injection for EssFragmentDocuments. attach requests bindings for the dossier
 * document store, the dossier store, the communication helper, the account manager and EventBus,
 * plus the members binding of BaseFragment. injectMembers copies each bound value into the
 * fragment's package-visible fields, then lets the BaseFragment binding inject the inherited ones.
 * attach has to run before get or injectMembers, since the binding fields stay null until then.
 */
package ch.abacus.android.abainbox.activities.ess;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.lib.fragment.BaseFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class EssFragmentDocuments$$InjectAdapter extends Binding<EssFragmentDocuments> {
    private Binding<AbaCliKAccountManager> m_AccountManager;
    private Binding<CommunicationUtil> m_CommunicationUtil;
    private Binding<DossierDocumentStore> m_DossierDocumentStore;
    private Binding<DossierStore> m_DossierStore;
    private Binding<EventBus> m_EventBus;
    private Binding<BaseFragment> supertype;

    /**
     * The false flag marks the binding as not a singleton, so get builds a fresh fragment on every
     * call.
     */
    public EssFragmentDocuments$$InjectAdapter() {
        super("ch.abacus.android.abainbox.activities.ess.EssFragmentDocuments", "members/ch.abacus.android.abainbox.activities.ess.EssFragmentDocuments", false, EssFragmentDocuments.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the fully qualified type name, resolved through this class's class loader
        // and recorded as required by EssFragmentDocuments.
        this.m_DossierDocumentStore = (Binding<DossierDocumentStore>) linker.requestBinding("ch.abacus.android.abainbox.store.DossierDocumentStore", EssFragmentDocuments.class, getClass().getClassLoader());
        this.m_DossierStore = (Binding<DossierStore>) linker.requestBinding("ch.abacus.android.abainbox.store.DossierStore", EssFragmentDocuments.class, getClass().getClassLoader());
        this.m_CommunicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", EssFragmentDocuments.class, getClass().getClassLoader());
        this.m_AccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", EssFragmentDocuments.class, getClass().getClassLoader());
        this.m_EventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", EssFragmentDocuments.class, getClass().getClassLoader());
        // The members key asks only for BaseFragment's field injection, not for a way to construct
        // one.
        this.supertype = (Binding<BaseFragment>) linker.requestBinding("members/ch.abacus.android.lib.fragment.BaseFragment", EssFragmentDocuments.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six bindings count as members-injection dependencies; getBindings is left untouched.
        injectMembersBindings.add(this.m_DossierDocumentStore);
        injectMembersBindings.add(this.m_DossierStore);
        injectMembersBindings.add(this.m_CommunicationUtil);
        injectMembersBindings.add(this.m_AccountManager);
        injectMembersBindings.add(this.m_EventBus);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public EssFragmentDocuments get() {
        EssFragmentDocuments essFragmentDocuments = new EssFragmentDocuments();
        // A new fragment is created with the no-argument constructor and injected before it is
        // returned.
        injectMembers(essFragmentDocuments);
        return essFragmentDocuments;
    }

    @Override
    public void injectMembers(EssFragmentDocuments essFragmentDocuments) {
        essFragmentDocuments.m_DossierDocumentStore = this.m_DossierDocumentStore.get();
        essFragmentDocuments.m_DossierStore = this.m_DossierStore.get();
        essFragmentDocuments.m_CommunicationUtil = this.m_CommunicationUtil.get();
        essFragmentDocuments.m_AccountManager = this.m_AccountManager.get();
        essFragmentDocuments.m_EventBus = this.m_EventBus.get();
        // The fragment's own fields are set first, then the superclass fields through the
        // BaseFragment binding.
        this.supertype.injectMembers(essFragmentDocuments);
    }
}
