/*
 * Lets Dagger 1 create and inject InboxActivity at runtime. attach resolves one binding per
 * injected field through the Linker, plus the members binding of AbaCliKActivity. getDependencies
 * reports those bindings so the graph can be checked. get and injectMembers then copy a value from
 * each binding into the activity's fields and finish with the superclass fields. attach must run
 * before either of those, because every binding field stays null until it is linked.
 */
package ch.abacus.android.abaclik2.activity.inbox;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.dashboard.DashboardLayoutManager;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abainbox.store.MessageStore;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.TaskStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Dagger binding that creates {@link InboxActivity} instances and injects their members.
 */
public final class InboxActivity$$InjectAdapter extends Binding<InboxActivity> {
  /**
   * Each field below holds the linked binding for one injected field of InboxActivity with the
   * same type; all are set in attach.
   */
  private Binding<AppConfigUtils> appConfigUtils;

  private Binding<DashboardLayoutManager> dashboardLayoutManager;

  private Binding<MessageStore> messageStore;

  private Binding<TaskStore> taskStore;

  private Binding<DisplayPrefs> displayPrefs;

  private Binding<ZoneTriggerManager> zoneTriggerManager;

  private Binding<ProcessInstanceStore> processInstanceStore;

  private Binding<AbaCliKAccountManager> accountManager;

  private Binding<EventBus> eventBus;

  private Binding<SupportSQLiteDatabase> database;

  /**
   * Members binding of the superclass, used only to inject the fields declared in AbaCliKActivity,
   * not to construct it.
   */
  private Binding<AbaCliKActivity> supertype;

  public InboxActivity$$InjectAdapter() {
    // The provide key is the class name and the members key adds the "members/" prefix; false
    // marks the binding as not a singleton, and InboxActivity.class is recorded as the class that
    // requires it.
    super("ch.abacus.android.abaclik2.activity.inbox.InboxActivity", "members/ch.abacus.android.abaclik2.activity.inbox.InboxActivity", false, InboxActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime.
   */
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified type name; InboxActivity.class is passed as the
    // requester and the adapter's class loader is used to find other adapters.
    appConfigUtils = (Binding<AppConfigUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", InboxActivity.class, getClass().getClassLoader());
    dashboardLayoutManager = (Binding<DashboardLayoutManager>) linker.requestBinding("ch.abacus.android.abaclik2.dashboard.DashboardLayoutManager", InboxActivity.class, getClass().getClassLoader());
    messageStore = (Binding<MessageStore>) linker.requestBinding("ch.abacus.android.abainbox.store.MessageStore", InboxActivity.class, getClass().getClassLoader());
    taskStore = (Binding<TaskStore>) linker.requestBinding("ch.abacus.android.abainbox.store.TaskStore", InboxActivity.class, getClass().getClassLoader());
    displayPrefs = (Binding<DisplayPrefs>) linker.requestBinding("ch.abacus.android.abaclik2.display.DisplayPrefs", InboxActivity.class, getClass().getClassLoader());
    zoneTriggerManager = (Binding<ZoneTriggerManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneTriggerManager", InboxActivity.class, getClass().getClassLoader());
    processInstanceStore = (Binding<ProcessInstanceStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessInstanceStore", InboxActivity.class, getClass().getClassLoader());
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", InboxActivity.class, getClass().getClassLoader());
    eventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", InboxActivity.class, getClass().getClassLoader());
    database = (Binding<SupportSQLiteDatabase>) linker.requestBinding("androidx.sqlite.db.SupportSQLiteDatabase", InboxActivity.class, getClass().getClassLoader());
    // Requested by its "members/" key, so it yields field injection for AbaCliKActivity rather
    // than a provider of new instances.
    supertype = (Binding<AbaCliKActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity", InboxActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings used to inject the members of this class and its superclass.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything goes into injectMembersBindings and nothing into getBindings, because get()
    // builds the activity with the no-argument constructor and needs no constructor dependencies.
    injectMembersBindings.add(appConfigUtils);
    injectMembersBindings.add(dashboardLayoutManager);
    injectMembersBindings.add(messageStore);
    injectMembersBindings.add(taskStore);
    injectMembersBindings.add(displayPrefs);
    injectMembersBindings.add(zoneTriggerManager);
    injectMembersBindings.add(processInstanceStore);
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(eventBus);
    injectMembersBindings.add(database);
    injectMembersBindings.add(supertype);
  }

  /**
   * Gets a new instance of this class with its dependencies injected.
   */
  @Override
  public InboxActivity get() {
    InboxActivity result = new InboxActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies into the given instance.
   */
  @Override
  public void injectMembers(InboxActivity object) {
    // Subclass fields are assigned first; none of them depends on the superclass fields being set.
    object.appConfigUtils = appConfigUtils.get();
    object.dashboardLayoutManager = dashboardLayoutManager.get();
    object.messageStore = messageStore.get();
    object.taskStore = taskStore.get();
    object.displayPrefs = displayPrefs.get();
    object.zoneTriggerManager = zoneTriggerManager.get();
    object.processInstanceStore = processInstanceStore.get();
    object.accountManager = accountManager.get();
    object.eventBus = eventBus.get();
    object.database = database.get();
    // Without this call, the fields declared in AbaCliKActivity would stay unset on the injected
    // activity.
    supertype.injectMembers(object);
  }
}
