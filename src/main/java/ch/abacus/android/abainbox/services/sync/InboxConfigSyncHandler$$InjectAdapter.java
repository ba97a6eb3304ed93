/*
 * Builds and field-injects InboxConfigSyncHandler instances for the Dagger 1 object graph. attach
 * resolves bindings for the three stores, the DaoSession, and the members of BaseInboxSyncHandler.
 * getDependencies lists them all as members-injection dependencies. get makes a new handler and
 * injectMembers fills the subclass fields before passing the object on to inject the superclass.
 */
package ch.abacus.android.abainbox.services.sync;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} implementation that creates instances of {@link InboxConfigSyncHandler},
 * including injecting its injectable members.
 */
public final class InboxConfigSyncHandler$$InjectAdapter extends Binding<InboxConfigSyncHandler> {

  /**
   * These stay null until the Linker calls attach, and injectMembers dereferences every one of
   * them.
   */
  private Binding<DossierStore> m_DossierStore;
  private Binding<AddressStore> m_AddressStore;
  /**
   * The name is spelled m_ProcesDefinitionStore here to match the target field exactly, because
   * injectMembers assigns it by name.
   */
  private Binding<ProcessDefinitionStore> m_ProcesDefinitionStore;
  private Binding<DaoSession> daoSession;
  /**
   * Injects the fields declared in BaseInboxSyncHandler, which the handler uses as
   * m_AbaClikAccountManager, m_RequestBuilder, m_Gson and m_EventBus.
   */
  private Binding<BaseInboxSyncHandler> supertype;

  public InboxConfigSyncHandler$$InjectAdapter() {
    // false marks the binding as not singleton, so every get returns a separate handler.
    super("ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler", "members/ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler", false, InboxConfigSyncHandler.class);
  }

  /** Used by the injector to allow the accumulation of Bindings. */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    m_DossierStore = (Binding<DossierStore>) (Binding<?>) linker.requestBinding("ch.abacus.android.abainbox.store.DossierStore", InboxConfigSyncHandler.class, InboxConfigSyncHandler$$InjectAdapter.class.getClassLoader());
    m_AddressStore = (Binding<AddressStore>) (Binding<?>) linker.requestBinding("ch.abacus.android.abainbox.store.AddressStore", InboxConfigSyncHandler.class, InboxConfigSyncHandler$$InjectAdapter.class.getClassLoader());
    m_ProcesDefinitionStore = (Binding<ProcessDefinitionStore>) (Binding<?>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessDefinitionStore", InboxConfigSyncHandler.class, InboxConfigSyncHandler$$InjectAdapter.class.getClassLoader());
    daoSession = (Binding<DaoSession>) (Binding<?>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", InboxConfigSyncHandler.class, InboxConfigSyncHandler$$InjectAdapter.class.getClassLoader());
    // The false and true arguments let the Linker accept the superclass binding even where
    // BaseInboxSyncHandler declares no injections of its own.
    supertype = (Binding<BaseInboxSyncHandler>) (Binding<?>) linker.requestBinding("members/ch.abacus.android.abainbox.services.sync.BaseInboxSyncHandler", InboxConfigSyncHandler.class, InboxConfigSyncHandler$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /** Used by the injector to allow the accumulation of Bindings. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(m_DossierStore);
    injectMembersBindings.add(m_AddressStore);
    injectMembersBindings.add(m_ProcesDefinitionStore);
    injectMembersBindings.add(daoSession);
    // The superclass binding is reported too, so the graph resolves its dependencies before any
    // handler is injected.
    injectMembersBindings.add(supertype);
  }

  @Override
  public InboxConfigSyncHandler get() {
    InboxConfigSyncHandler result = new InboxConfigSyncHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(InboxConfigSyncHandler object) {
    object.m_DossierStore = m_DossierStore.get();
    object.m_AddressStore = m_AddressStore.get();
    object.m_ProcesDefinitionStore = m_ProcesDefinitionStore.get();
    object.daoSession = daoSession.get();
    // Superclass fields are filled last. Nothing in this adapter depends on them being set
    // earlier.
    supertype.injectMembers(object);
  }

}
