/*
 * Dagger binding that creates InboxSyncEssDossierDocumentsHandler with its no-argument constructor
 * and fills its three store fields. The Linker first calls attach, which resolves one binding for
 * each field plus the members binding of BaseInboxSyncHandler. getDependencies then hands these to
 * the graph, and only after that may get or injectMembers run, because every binding field stays
 * null until attach has set it.
 */
package ch.abacus.android.abainbox.services.sync;

import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} implementation which injects the members of {@link InboxSyncEssDossierDocumentsHandler} and its {@code @Inject}-annotated
 * super classes.
 **/
public final class InboxSyncEssDossierDocumentsHandler$$InjectAdapter extends Binding<InboxSyncEssDossierDocumentsHandler> {

    private Binding<DossierStore> m_DossierStore;
    private Binding<DossierDocumentStore> m_DossierDocumentStore;
    private Binding<AddressStore> m_AddressStore;
    private Binding<BaseInboxSyncHandler> supertype;

    /**
     * Registers the handler under its plain class name for provision and under the "members/" key
     * for field injection. The false flag marks it as not a singleton, so each get returns a new
     * handler.
     */
    public InboxSyncEssDossierDocumentsHandler$$InjectAdapter() {
        super("ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler", "members/" +
                        "ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler",
                false, InboxSyncEssDossierDocumentsHandler.class);
    }

    @Override
    public void attach(Linker linker) {
        m_DossierStore = (Binding<DossierStore>) linker.requestBinding("ch.abacus.android.abainbox.store.DossierStore", InboxSyncEssDossierDocumentsHandler.class, getClass().getClassLoader());
        m_DossierDocumentStore = (Binding<DossierDocumentStore>) linker.requestBinding("ch.abacus.android.abainbox.store.DossierDocumentStore", InboxSyncEssDossierDocumentsHandler.class, getClass().getClassLoader());
        m_AddressStore = (Binding<AddressStore>) linker.requestBinding("ch.abacus.android.abainbox.store.AddressStore", InboxSyncEssDossierDocumentsHandler.class, getClass().getClassLoader());
        // Asks only for members injection of the superclass, not for a way to construct it,
        // because the inherited fields are filled on the handler object itself.
        supertype = (Binding<BaseInboxSyncHandler>) linker.requestBinding("members/" +
                        "ch.abacus.android.abainbox.services.sync.BaseInboxSyncHandler", InboxSyncEssDossierDocumentsHandler.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the members set and none into getBindings, because construction takes
        // no injected arguments and only field injection depends on them.
        injectMembersBindings.add(m_DossierStore);
        injectMembersBindings.add(m_DossierDocumentStore);
        injectMembersBindings.add(m_AddressStore);
        injectMembersBindings.add(supertype);
    }

    @Override
    public InboxSyncEssDossierDocumentsHandler get() {
        InboxSyncEssDossierDocumentsHandler result = new InboxSyncEssDossierDocumentsHandler();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(InboxSyncEssDossierDocumentsHandler object) {
        // Each field gets whatever its binding returns, so whether stores are shared depends on
        // how those bindings are scoped. Inherited fields are filled last, by the superclass
        // binding.
        object.m_DossierStore = m_DossierStore.get();
        object.m_DossierDocumentStore = m_DossierDocumentStore.get();
        object.m_AddressStore = m_AddressStore.get();
        supertype.injectMembers(object);
    }

}
