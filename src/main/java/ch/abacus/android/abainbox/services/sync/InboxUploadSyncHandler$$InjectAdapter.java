/*
 * Dagger binding that builds an InboxUploadSyncHandler and injects its three outbox stores, plus
 * the fields it inherits from BaseInboxSyncHandler. attach resolves the bindings and
 * getDependencies reports them to the graph. get creates the handler and fills it through
 * injectMembers, which assigns the stores and then calls the superclass members binding.
 */
package ch.abacus.android.abainbox.services.sync;

import ch.abacus.android.abainbox.store.ApprovalOutboxItemStore;
import ch.abacus.android.abainbox.store.MessagingOutboxItemStore;
import ch.abacus.android.abainbox.store.ProcessOutboxItemStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler}'s members.
 * This binding includes members of super-classes.
 */
public final class InboxUploadSyncHandler$$InjectAdapter extends Binding<InboxUploadSyncHandler> {

  private Binding<MessagingOutboxItemStore> m_MessagingOutboxItemStore; // ch.abacus.android.abainbox.store.MessagingOutboxItemStore
  private Binding<ProcessOutboxItemStore> m_ProcessOutboxItemStore; // ch.abacus.android.abainbox.store.ProcessOutboxItemStore
  private Binding<ApprovalOutboxItemStore> m_ApprovalOutboxItemStore; // ch.abacus.android.abainbox.store.ApprovalOutboxItemStore

  /**
   * Injects the fields declared in BaseInboxSyncHandler onto the same object, after this class's
   * stores are set.
   */
  private Binding<BaseInboxSyncHandler> supertype;

  /** Creates a binding for {@link ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler} members. */
  public InboxUploadSyncHandler$$InjectAdapter() {
    // Keyed both by class name and by the "members/" name; false keeps the binding from being
    // treated as a singleton.
    super("ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler", "members/ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler",
        false, InboxUploadSyncHandler.class);
  }

  /** Links dependencies. */
  @Override
  public void attach(Linker linker) {
    m_MessagingOutboxItemStore = (Binding<MessagingOutboxItemStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessagingOutboxItemStore",
        InboxUploadSyncHandler.class, InboxUploadSyncHandler$$InjectAdapter.class.getClassLoader());
    m_ProcessOutboxItemStore = (Binding<ProcessOutboxItemStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessOutboxItemStore",
        InboxUploadSyncHandler.class, InboxUploadSyncHandler$$InjectAdapter.class.getClassLoader());
    m_ApprovalOutboxItemStore = (Binding<ApprovalOutboxItemStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ApprovalOutboxItemStore",
        InboxUploadSyncHandler.class, InboxUploadSyncHandler$$InjectAdapter.class.getClassLoader());
    // Requests the superclass's members binding rather than a provider, because the handler object
    // already exists when inherited fields are set.
    supertype = (Binding<BaseInboxSyncHandler>) linker.requestBinding("members/ch.abacus.android.abainbox.services.sync.BaseInboxSyncHandler",
        InboxUploadSyncHandler.class, InboxUploadSyncHandler$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /** Adds the dependencies of this binding to {@code injectMembersBindings}. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members bindings are reported, since construction uses the no-argument constructor and
    // needs nothing from getBindings.
    injectMembersBindings.add(m_MessagingOutboxItemStore);
    injectMembersBindings.add(m_ProcessOutboxItemStore);
    injectMembersBindings.add(m_ApprovalOutboxItemStore);
    injectMembersBindings.add(supertype);
  }

  /** Creates a new instance and injects its members. */
  @Override
  public InboxUploadSyncHandler get() {
    // Every call creates a new handler and injects it before returning it.
    InboxUploadSyncHandler result = new InboxUploadSyncHandler();
    injectMembers(result);
    return result;
  }

  /** Injects any member fields annotated with {@link Inject} on {@code object}. */
  @Override
  public void injectMembers(InboxUploadSyncHandler object) {
    // The bindings used here are set in attach; calling this before linking would dereference null
    // bindings.
    object.m_MessagingOutboxItemStore = m_MessagingOutboxItemStore.get();
    object.m_ProcessOutboxItemStore = m_ProcessOutboxItemStore.get();
    object.m_ApprovalOutboxItemStore = m_ApprovalOutboxItemStore.get();
    supertype.injectMembers(object);
  }

}
