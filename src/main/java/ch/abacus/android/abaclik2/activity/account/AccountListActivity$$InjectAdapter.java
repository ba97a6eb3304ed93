/*
 * Wires the injected fields of AccountListActivity through Dagger's runtime Binding API. attach
 * looks up one Binding per dependency by key, and getDependencies reports them to the graph.
 * injectMembers copies each binding's value into the matching field, then hands the instance to
 * the ListActivity members binding. attach must have run before get or injectMembers, because
 * until then every Binding field is null.
 */
package ch.abacus.android.abaclik2.activity.account;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.manager.ZoneManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AccountListActivity$$InjectAdapter extends Binding<AccountListActivity> {
  /**
   * One binding per injected field of the activity; attach fills each one in and injectMembers
   * reads it.
   */
  private Binding<AbaCliKAccountManager> accountManager;
  private Binding<ZoneManager> zoneManager;
  private Binding<PaymentMediumManager> paymentMediumManager;
  private Binding<AbaClikApplicationProperties> applicationProperties;
  private Binding<MessageStore> messageStore;
  private Binding<TaskStore> taskStore;
  private Binding<FileStore> fileStore;
  private Binding<ProcessInstanceStore> processInstanceStore;
  /**
   * Binding for the members of ListActivity, used to inject the fields declared in the superclass
   * after this class's own fields.
   */
  private Binding<ListActivity> supertype;

  public AccountListActivity$$InjectAdapter() {
    // The provide key is the plain class name and the members key carries the members/ prefix. The
    // false argument marks the binding as not a singleton, so each get call builds a new activity.
    super("ch.abacus.android.abaclik2.activity.account.AccountListActivity", "members/ch.abacus.android.abaclik2.activity.account.AccountListActivity", false, AccountListActivity.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name. AccountListActivity is passed as the class that
    // requires the binding, and this adapter's class loader is used to resolve it.
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AccountListActivity.class, AccountListActivity$$InjectAdapter.class.getClassLoader());
    zoneManager = (Binding<ZoneManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneManager", AccountListActivity.class, AccountListActivity$$InjectAdapter.class.getClassLoader());
    paymentMediumManager = (Binding<PaymentMediumManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.PaymentMediumManager", AccountListActivity.class, AccountListActivity$$InjectAdapter.class.getClassLoader());
    applicationProperties = (Binding<AbaClikApplicationProperties>) linker.requestBinding("ch.abacus.android.abaclik2.application.AbaClikApplicationProperties", AccountListActivity.class, AccountListActivity$$InjectAdapter.class.getClassLoader());
    messageStore = (Binding<MessageStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessageStore", AccountListActivity.class, AccountListActivity$$InjectAdapter.class.getClassLoader());
    taskStore = (Binding<TaskStore>) linker.requestBinding("ch.abacus.android.abainbox.store.TaskStore", AccountListActivity.class, AccountListActivity$$InjectAdapter.class.getClassLoader());
    fileStore = (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", AccountListActivity.class, AccountListActivity$$InjectAdapter.class.getClassLoader());
    processInstanceStore = (Binding<ProcessInstanceStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessInstanceStore", AccountListActivity.class, AccountListActivity$$InjectAdapter.class.getClassLoader());
    // The supertype is requested by its members/ key with the extra flags false and true, so
    // ListActivity is not required to have injectable fields of its own.
    supertype = (Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", AccountListActivity.class, AccountListActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings, the supertype included, are members dependencies. Nothing goes into
    // getBindings, since no constructor parameters are injected.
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

  /**
   * Creates a new instance and injects its members.
   */
  @Override
  public AccountListActivity get() {
    // Uses the no-argument constructor, so the fields are only set by the injectMembers call that
    // follows.
    AccountListActivity result = new AccountListActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance with
   * corresponding {@link dagger.Provides} methods.
   */
  @Override
  public void injectMembers(AccountListActivity object) {
    // Fields are assigned in the same order as in attach. The package-private and protected
    // activity fields can be reached because this class is in the same package.
    object.accountManager = accountManager.get();
    object.zoneManager = zoneManager.get();
    object.paymentMediumManager = paymentMediumManager.get();
    object.applicationProperties = applicationProperties.get();
    object.messageStore = messageStore.get();
    object.taskStore = taskStore.get();
    object.fileStore = fileStore.get();
    object.processInstanceStore = processInstanceStore.get();
    // Delegating last fills ListActivity's own injected fields after this class's fields are set.
    supertype.injectMembers(object);
  }

}
