/*
 * Builds and field-injects InboxSyncApprovalsHandler instances for the Dagger 1 object graph.
 * attach resolves bindings for ApprovalStore, AbaCliKAccountManager and the members of
 * BaseInboxSyncHandler. getDependencies registers all three as members-injection dependencies. get
 * constructs a new handler and injectMembers fills its two public fields before delegating to the
 * superclass binding.
 */
package ch.abacus.android.abainbox.services.sync;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.store.ApprovalStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} implementation that creates instances of {@link InboxSyncApprovalsHandler},
 * including injecting its injectable members.
 */
public final class InboxSyncApprovalsHandler$$InjectAdapter extends Binding<InboxSyncApprovalsHandler> {

  private Binding<ApprovalStore> m_ApprovalStore;
  /**
   * Targets the m_AbaClikAccountManager field that InboxSyncApprovalsHandler declares itself. Any
   * fields of BaseInboxSyncHandler are set separately, through supertype.
   */
  private Binding<AbaCliKAccountManager> m_AbaClikAccountManager;
  private Binding<BaseInboxSyncHandler> supertype;

  public InboxSyncApprovalsHandler$$InjectAdapter() {
    // false means not singleton: the graph gets a new handler from every get call.
    super("ch.abacus.android.abainbox.services.sync.InboxSyncApprovalsHandler", "members/ch.abacus.android.abainbox.services.sync.InboxSyncApprovalsHandler", false, InboxSyncApprovalsHandler.class);
  }

  /** Used by the injector to allow the accumulation of Bindings. */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    m_ApprovalStore = (Binding<ApprovalStore>) (Binding<?>) linker.requestBinding("ch.abacus.android.abainbox.store.ApprovalStore", InboxSyncApprovalsHandler.class, InboxSyncApprovalsHandler$$InjectAdapter.class.getClassLoader());
    m_AbaClikAccountManager = (Binding<AbaCliKAccountManager>) (Binding<?>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", InboxSyncApprovalsHandler.class, InboxSyncApprovalsHandler$$InjectAdapter.class.getClassLoader());
    // With false and true as the last arguments, the Linker does not fail if BaseInboxSyncHandler
    // declares no injectable members.
    supertype = (Binding<BaseInboxSyncHandler>) (Binding<?>) linker.requestBinding("members/ch.abacus.android.abainbox.services.sync.BaseInboxSyncHandler", InboxSyncApprovalsHandler.class, InboxSyncApprovalsHandler$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /** Used by the injector to allow the accumulation of Bindings. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(m_ApprovalStore);
    injectMembersBindings.add(m_AbaClikAccountManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public InboxSyncApprovalsHandler get() {
    // The handler has a no-argument constructor, so all its dependencies arrive only through
    // injectMembers.
    InboxSyncApprovalsHandler result = new InboxSyncApprovalsHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(InboxSyncApprovalsHandler object) {
    object.m_ApprovalStore = m_ApprovalStore.get();
    object.m_AbaClikAccountManager = m_AbaClikAccountManager.get();
    // Runs after the subclass fields are set, completing injection with the members of
    // BaseInboxSyncHandler.
    supertype.injectMembers(object);
  }

}
