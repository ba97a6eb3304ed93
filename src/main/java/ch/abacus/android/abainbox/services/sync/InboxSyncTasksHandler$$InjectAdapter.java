/*
 * Dagger binding that builds an InboxSyncTasksHandler and fills its injected fields. The linker
 * first calls attach to resolve one binding per field, plus a members binding for
 * BaseInboxSyncHandler. getDependencies then reports those bindings so the graph can be checked.
 * get creates a handler with its no-argument constructor and passes it to injectMembers. That
 * method copies each resolved value into the matching field and then lets the superclass binding
 * fill the inherited fields.
 */
package ch.abacus.android.abainbox.services.sync;

import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler}'s members.
 * This binding includes members of super-classes.
 */
public final class InboxSyncTasksHandler$$InjectAdapter extends Binding<InboxSyncTasksHandler> {

  private Binding<AppConfigUtils> appConfigUtils; // ch.abacus.android.abaclik2.util.AppConfigUtils
  private Binding<ProcessInstanceStore> m_ProcessInstanceStore; // ch.abacus.android.abainbox.store.ProcessInstanceStore
  private Binding<TaskStore> m_TaskStore; // ch.abacus.android.abainbox.store.TaskStore
  private Binding<AbaClikNotificationManager> m_NotificationManager; // ch.abacus.android.abaclik2.manager.AbaClikNotificationManager

  /**
   * Members-only binding for the superclass, so fields declared in BaseInboxSyncHandler are
   * injected along with this class's own.
   */
  private Binding<BaseInboxSyncHandler> supertype;

  /** Creates a binding for {@link ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler} members. */
  public InboxSyncTasksHandler$$InjectAdapter() {
    // The provide key is the plain class name and the members key carries the "members/" prefix;
    // false means the binding is not treated as a singleton.
    super("ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler", "members/ch.abacus.android.abainbox.services.sync.InboxSyncTasksHandler", false,
        InboxSyncTasksHandler.class);
  }

  /** Links dependencies. */
  @Override
  public void attach(Linker linker) {
    // Every request names InboxSyncTasksHandler as the requester and uses this adapter's class
    // loader to find the target binding.
    appConfigUtils = (Binding<AppConfigUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", InboxSyncTasksHandler.class,
        InboxSyncTasksHandler$$InjectAdapter.class.getClassLoader());
    m_ProcessInstanceStore = (Binding<ProcessInstanceStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessInstanceStore",
        InboxSyncTasksHandler.class, InboxSyncTasksHandler$$InjectAdapter.class.getClassLoader());
    m_TaskStore = (Binding<TaskStore>) linker.requestBinding("ch.abacus.android.abainbox.store.TaskStore", InboxSyncTasksHandler.class,
        InboxSyncTasksHandler$$InjectAdapter.class.getClassLoader());
    m_NotificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding(
        "ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", InboxSyncTasksHandler.class, InboxSyncTasksHandler$$InjectAdapter.class
            .getClassLoader());
    // The "members/" prefix asks for a binding that injects an existing object's fields rather
    // than one that creates an instance.
    supertype = (Binding<BaseInboxSyncHandler>) linker.requestBinding("members/ch.abacus.android.abainbox.services.sync.BaseInboxSyncHandler",
        InboxSyncTasksHandler.class, InboxSyncTasksHandler$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /** Adds the dependencies of this binding to {@code injectMembersBindings}. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go only into injectMembersBindings; getBindings stays empty because the
    // handler is built with a no-argument constructor and needs no constructor arguments.
    injectMembersBindings.add(appConfigUtils);
    injectMembersBindings.add(m_ProcessInstanceStore);
    injectMembersBindings.add(m_TaskStore);
    injectMembersBindings.add(m_NotificationManager);
    injectMembersBindings.add(supertype);
  }

  /** Creates a new instance and injects its members. */
  @Override
  public InboxSyncTasksHandler get() {
    // Each call creates a separate handler, and each one is fully injected before it is returned.
    InboxSyncTasksHandler result = new InboxSyncTasksHandler();
    injectMembers(result);
    return result;
  }

  /** Injects any member fields annotated with {@link Inject} on {@code object}. */
  @Override
  public void injectMembers(InboxSyncTasksHandler object) {
    // attach must have run first, since these binding fields are null until the linker fills them.
    object.appConfigUtils = appConfigUtils.get();
    object.m_ProcessInstanceStore = m_ProcessInstanceStore.get();
    object.m_TaskStore = m_TaskStore.get();
    object.m_NotificationManager = m_NotificationManager.get();
    // Superclass fields are filled last, after this class's four fields.
    supertype.injectMembers(object);
  }

}
