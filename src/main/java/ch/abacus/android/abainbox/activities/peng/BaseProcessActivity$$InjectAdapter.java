/*
 * Supplies Dagger 1 members injection for BaseProcessActivity. attach asks the Linker for one
 * binding per injected field, plus the members binding of BaseActivity. getDependencies reports
 * all of them as members-injection dependencies, and injectMembers copies each binding's instance
 * into the activity's package-visible fields before handing the object to the BaseActivity
 * binding. get builds a new activity with the no-argument constructor and injects it the same way.
 * The binding fields stay null until attach has run, so attach must come before get or
 * injectMembers.
 */
package ch.abacus.android.abainbox.activities.peng;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.ProcessOutboxItemStore;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.lib.activity.BaseActivity;
import ch.abacus.android.lib.manager.task.TaskManager;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A binding for members of subclasses of {@linkplain BaseProcessActivity}.
 */
public final class BaseProcessActivity$$InjectAdapter extends Binding<BaseProcessActivity> {
  private Binding<EventBus> m_EventBus;
  private Binding<ProcessInstanceStore> m_ProcessInstanceStore;
  private Binding<ProcessOutboxItemStore> m_ProcessOutboxItemStore;
  private Binding<Gson> m_Gson;
  private Binding<ProcessFragmentFactory> m_FragmentFactory;
  private Binding<RequestBuilder> m_RequestBuilder;
  private Binding<AbaCliKAccountManager> m_AbaCliKAccountManager;
  private Binding<TaskManager> m_TaskManager;
  private Binding<AbaClikNotificationManager> m_NotificationManager;

  private Binding<BaseActivity> supertype;

  public BaseProcessActivity$$InjectAdapter() {
    // The arguments are the provider key (the class name), the members key (the same name with a
    // "members/" prefix), false for a binding that is not a singleton, and the class that requires
    // it.
    super("ch.abacus.android.abainbox.activities.peng.BaseProcessActivity", "members/ch.abacus.android.abainbox.activities.peng.BaseProcessActivity", false, BaseProcessActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each request uses the fully qualified class name as its key. It names BaseProcessActivity as
    // the requiring class and loads through this adapter's class loader.
    m_EventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", BaseProcessActivity.class, BaseProcessActivity$$InjectAdapter.class.getClassLoader());
    m_ProcessInstanceStore = (Binding<ProcessInstanceStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessInstanceStore", BaseProcessActivity.class, BaseProcessActivity$$InjectAdapter.class.getClassLoader());
    m_ProcessOutboxItemStore = (Binding<ProcessOutboxItemStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessOutboxItemStore", BaseProcessActivity.class, BaseProcessActivity$$InjectAdapter.class.getClassLoader());
    m_Gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", BaseProcessActivity.class, BaseProcessActivity$$InjectAdapter.class.getClassLoader());
    m_FragmentFactory = (Binding<ProcessFragmentFactory>) linker.requestBinding("ch.abacus.android.abainbox.activities.peng.ProcessFragmentFactory", BaseProcessActivity.class, BaseProcessActivity$$InjectAdapter.class.getClassLoader());
    m_RequestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", BaseProcessActivity.class, BaseProcessActivity$$InjectAdapter.class.getClassLoader());
    m_AbaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", BaseProcessActivity.class, BaseProcessActivity$$InjectAdapter.class.getClassLoader());
    m_TaskManager = (Binding<TaskManager>) linker.requestBinding("ch.abacus.android.lib.manager.task.TaskManager", BaseProcessActivity.class, BaseProcessActivity$$InjectAdapter.class.getClassLoader());
    m_NotificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", BaseProcessActivity.class, BaseProcessActivity$$InjectAdapter.class.getClassLoader());
    // This asks for the "members/" key of BaseActivity, not a provider key, so only the parent's
    // injected fields are handled by that binding. The two trailing flags differ from the plain
    // requests above.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/ch.abacus.android.lib.activity.BaseActivity", BaseProcessActivity.class, BaseProcessActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings, because they are
    // only needed to fill fields, not to call a constructor.
    injectMembersBindings.add(m_EventBus);
    injectMembersBindings.add(m_ProcessInstanceStore);
    injectMembersBindings.add(m_ProcessOutboxItemStore);
    injectMembersBindings.add(m_Gson);
    injectMembersBindings.add(m_FragmentFactory);
    injectMembersBindings.add(m_RequestBuilder);
    injectMembersBindings.add(m_AbaCliKAccountManager);
    injectMembersBindings.add(m_TaskManager);
    injectMembersBindings.add(m_NotificationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public BaseProcessActivity get() {
    // get does not inject through a constructor. It creates the object first and then fills its
    // fields through injectMembers.
    BaseProcessActivity result = new BaseProcessActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BaseProcessActivity object) {
    // Each get() call returns whatever its binding yields, a shared or a fresh instance depending
    // on how that type is bound elsewhere.
    object.m_EventBus = m_EventBus.get();
    object.m_ProcessInstanceStore = m_ProcessInstanceStore.get();
    object.m_ProcessOutboxItemStore = m_ProcessOutboxItemStore.get();
    object.m_Gson = m_Gson.get();
    object.m_FragmentFactory = m_FragmentFactory.get();
    object.m_RequestBuilder = m_RequestBuilder.get();
    object.m_AbaCliKAccountManager = m_AbaCliKAccountManager.get();
    object.m_TaskManager = m_TaskManager.get();
    object.m_NotificationManager = m_NotificationManager.get();
    // The BaseActivity fields are filled last, after this class's own nine fields.
    supertype.injectMembers(object);
  }

}
