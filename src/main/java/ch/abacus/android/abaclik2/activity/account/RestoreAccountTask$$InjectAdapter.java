/*
 * Fills the injected fields of a RestoreAccountTask in the Dagger 1 object graph. The linker first
 * calls attach, which looks up one binding per dependency by its class-name key, plus a members
 * binding for BaseTask. getDependencies then reports all of them as members-injection dependencies
 * so the graph can check and link them. injectMembers copies each binding's instance into the task
 * and passes the same object to the BaseTask binding. The adapter only injects into an existing
 * task and cannot create one.
 */
package ch.abacus.android.abaclik2.activity.account;

import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;
import ch.abacus.android.lib.util.concurrent.BaseTask;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding} implementation which injects the members of type
 * {@code ch.abacus.android.abaclik2.activity.account.RestoreAccountTask}.
 */
public final class RestoreAccountTask$$InjectAdapter extends Binding<RestoreAccountTask> {
  /**
   * Each Binding field stays null until attach runs, so calling injectMembers before linking would
   * throw a NullPointerException on the first of them.
   */
  private Binding<DaoSession> daoSession;
  private Binding<ItemManager> itemManager;
  private Binding<AbaCliKAccountManager> accountManager;
  private Binding<ZoneManager> zoneManager;
  private Binding<PaymentMediumManager> paymentMediumManager;
  private Binding<AbaClikApplicationProperties> applicationProperties;
  private Binding<MessageStore> messageStore;
  private Binding<TaskStore> taskStore;
  private Binding<FileStore> fileStore;
  private Binding<ProcessInstanceStore> processInstanceStore;
  /**
   * Members binding of the superclass BaseTask, used so that fields declared there are filled too.
   */
  private Binding<BaseTask> supertype;

  /**
   * The provide key is null, so this binding only injects into a task built elsewhere; the task's
   * constructor needs a Context and an account. The members key is the class name with the
   * members/ prefix, and false marks the binding as not a singleton.
   */
  public RestoreAccountTask$$InjectAdapter() {
    super(null, "members/ch.abacus.android.abaclik2.activity.account.RestoreAccountTask", false, RestoreAccountTask.class);
  }

  /**
   * Used internally by injectors to link a binding to its dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name. The task class is passed as the
    // requester, which Dagger names when a binding is missing, and this adapter's class loader is
    // used to load the class the key names.
    daoSession = (Binding<DaoSession>)linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader());
    itemManager = (Binding<ItemManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader());
    accountManager = (Binding<AbaCliKAccountManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader());
    zoneManager = (Binding<ZoneManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneManager", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader());
    paymentMediumManager = (Binding<PaymentMediumManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.PaymentMediumManager", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader());
    applicationProperties = (Binding<AbaClikApplicationProperties>)linker.requestBinding("ch.abacus.android.abaclik2.application.AbaClikApplicationProperties", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader());
    messageStore = (Binding<MessageStore>)linker.requestBinding("ch.abacus.android.abainbox.store.MessageStore", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader());
    taskStore = (Binding<TaskStore>)linker.requestBinding("ch.abacus.android.abainbox.store.TaskStore", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader());
    fileStore = (Binding<FileStore>)linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader());
    processInstanceStore = (Binding<ProcessInstanceStore>)linker.requestBinding("ch.abacus.android.abainbox.store.ProcessInstanceStore", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader());
    // The members/ prefix asks for the superclass's members-injection binding rather than a
    // provider. False lets BaseTask have no @Inject members of its own, and true marks the lookup
    // as a library binding.
    supertype = (Binding<BaseTask>)linker.requestBinding("members/ch.abacus.android.lib.util.concurrent.BaseTask", RestoreAccountTask.class, RestoreAccountTask$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none into getBindings, because the
    // task is never constructed through this adapter.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(zoneManager);
    injectMembersBindings.add(paymentMediumManager);
    injectMembersBindings.add(applicationProperties);
    injectMembersBindings.add(messageStore);
    injectMembersBindings.add(taskStore);
    injectMembersBindings.add(fileStore);
    injectMembersBindings.add(processInstanceStore);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RestoreAccountTask object) {
    // Each get() returns whatever instance the bound provider supplies, so whether two tasks share
    // an object depends on that binding's scope.
    object.daoSession = daoSession.get();
    object.itemManager = itemManager.get();
    object.accountManager = accountManager.get();
    object.zoneManager = zoneManager.get();
    object.paymentMediumManager = paymentMediumManager.get();
    object.applicationProperties = applicationProperties.get();
    object.messageStore = messageStore.get();
    object.taskStore = taskStore.get();
    object.fileStore = fileStore.get();
    object.processInstanceStore = processInstanceStore.get();
    // Superclass fields are filled after this class's own, so the BaseTask part of the object is
    // injected last.
    supertype.injectMembers(object);
  }

}
