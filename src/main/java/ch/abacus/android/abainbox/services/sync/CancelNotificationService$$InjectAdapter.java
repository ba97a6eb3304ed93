/*
 * Builds and field-injects CancelNotificationService instances for the Dagger 1 object graph. The
 * Linker calls attach first, which resolves one Binding for each of the five injected fields plus
 * one for the members of JobIntentService. getDependencies then reports all six to the graph as
 * members-injection dependencies. get creates a fresh service with its no-argument constructor,
 * and injectMembers fills its fields from the attached bindings.
 */
package ch.abacus.android.abainbox.services.sync;

import androidx.core.app.JobIntentService;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.manager.task.TaskManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} implementation that creates instances of {@link CancelNotificationService},
 * including injecting its injectable members.
 */
public final class CancelNotificationService$$InjectAdapter extends Binding<CancelNotificationService> {

  /**
   * These Binding fields stay null until attach runs, so get or injectMembers called on an
   * unattached adapter fails with a NullPointerException.
   */
  private Binding<MessageStore> messageStore;
  private Binding<TaskStore> taskStore;
  private Binding<AbaClikNotificationManager> notificationManager;
  private Binding<AbaCliKAccountManager> accountManager;
  private Binding<TaskManager> taskManager;
  /**
   * Injects the members declared by JobIntentService and its superclasses, separately from the
   * five fields of the subclass.
   */
  private Binding<JobIntentService> supertype;

  public CancelNotificationService$$InjectAdapter() {
    // The first key is what other bindings request to get an instance. The second, with the
    // "members/" prefix, is used to inject an existing object. false means not singleton, so every
    // get call creates a new service.
    super("ch.abacus.android.abainbox.services.sync.CancelNotificationService", "members/ch.abacus.android.abainbox.services.sync.CancelNotificationService", false, CancelNotificationService.class);
  }

  /** Used by the injector to allow the accumulation of Bindings. */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    messageStore = (Binding<MessageStore>) (Binding<?>) linker.requestBinding("ch.abacus.android.abainbox.store.MessageStore", CancelNotificationService.class, CancelNotificationService$$InjectAdapter.class.getClassLoader());
    taskStore = (Binding<TaskStore>) (Binding<?>) linker.requestBinding("ch.abacus.android.abainbox.store.TaskStore", CancelNotificationService.class, CancelNotificationService$$InjectAdapter.class.getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) (Binding<?>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", CancelNotificationService.class, CancelNotificationService$$InjectAdapter.class.getClassLoader());
    accountManager = (Binding<AbaCliKAccountManager>) (Binding<?>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", CancelNotificationService.class, CancelNotificationService$$InjectAdapter.class.getClassLoader());
    taskManager = (Binding<TaskManager>) (Binding<?>) linker.requestBinding("ch.abacus.android.lib.manager.task.TaskManager", CancelNotificationService.class, CancelNotificationService$$InjectAdapter.class.getClassLoader());
    // The trailing false and true let the Linker accept a superclass that has no injectable
    // members, instead of reporting an error for JobIntentService.
    supertype = (Binding<JobIntentService>) (Binding<?>) linker.requestBinding("members/androidx.core.app.JobIntentService", CancelNotificationService.class, CancelNotificationService$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /** Used by the injector to allow the accumulation of Bindings. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members set, none into getBindings, because the no-argument constructor
    // needs no dependency and every value is assigned after construction.
    injectMembersBindings.add(messageStore);
    injectMembersBindings.add(taskStore);
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(taskManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CancelNotificationService get() {
    CancelNotificationService result = new CancelNotificationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CancelNotificationService object) {
    // Each get call on a field binding asks the graph for that dependency at injection time.
    object.messageStore = messageStore.get();
    object.taskStore = taskStore.get();
    object.notificationManager = notificationManager.get();
    object.accountManager = accountManager.get();
    object.taskManager = taskManager.get();
    // Superclass members are injected last, after the subclass's own fields.
    supertype.injectMembers(object);
  }

}
