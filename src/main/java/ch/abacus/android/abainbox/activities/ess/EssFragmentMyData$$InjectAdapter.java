/*
 * Provides Dagger 1 with an injector for EssFragmentMyData. attach asks the linker for one binding
 * per injected field, plus the members binding of BaseFragment. getDependencies reports all of
 * them as member-injection dependencies. injectMembers copies each binding's instance into the
 * fragment's package-visible fields and then hands the object to the supertype binding. get builds
 * a fragment with the no-argument constructor and injects it, so attach must have run before get
 * or injectMembers is called.
 */
package ch.abacus.android.abainbox.activities.ess;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.store.CachedProcessDataStore;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.lib.fragment.BaseFragment;
import ch.abacus.android.lib.manager.task.TaskManager;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class EssFragmentMyData$$InjectAdapter extends Binding<EssFragmentMyData> {
  private Binding<CommunicationUtil> m_CommunicationUtil;
  private Binding<ProcessDefinitionStore> m_ProcessDefinitionStore;
  private Binding<CachedProcessDataStore> m_CachedProcessDataStore;
  private Binding<Gson> m_Gson;
  private Binding<TaskManager> m_TaskManager;
  private Binding<AbaCliKAccountManager> m_AccountManager;
  private Binding<EventBus> m_EventBus;
  private Binding<AbaClikNotificationManager> m_NotificationManager;
  private Binding<BaseFragment> supertype;

  public EssFragmentMyData$$InjectAdapter() {
    // The first key is the provide key and the second the members-injection key; false marks the
    // binding as not a singleton, so each get call builds a new fragment.
    super("ch.abacus.android.abainbox.activities.ess.EssFragmentMyData", "members/ch.abacus.android.abainbox.activities.ess.EssFragmentMyData", false, EssFragmentMyData.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is a fully qualified type name resolved with this adapter's class loader, so moving
    // or renaming a dependency type means these strings must change with it.
    m_CommunicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", EssFragmentMyData.class, EssFragmentMyData$$InjectAdapter.class.getClassLoader());
    m_ProcessDefinitionStore = (Binding<ProcessDefinitionStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessDefinitionStore", EssFragmentMyData.class, EssFragmentMyData$$InjectAdapter.class.getClassLoader());
    m_CachedProcessDataStore = (Binding<CachedProcessDataStore>) linker.requestBinding("ch.abacus.android.abainbox.store.CachedProcessDataStore", EssFragmentMyData.class, EssFragmentMyData$$InjectAdapter.class.getClassLoader());
    m_Gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", EssFragmentMyData.class, EssFragmentMyData$$InjectAdapter.class.getClassLoader());
    m_TaskManager = (Binding<TaskManager>) linker.requestBinding("ch.abacus.android.lib.manager.task.TaskManager", EssFragmentMyData.class, EssFragmentMyData$$InjectAdapter.class.getClassLoader());
    m_AccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", EssFragmentMyData.class, EssFragmentMyData$$InjectAdapter.class.getClassLoader());
    m_EventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", EssFragmentMyData.class, EssFragmentMyData$$InjectAdapter.class.getClassLoader());
    m_NotificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", EssFragmentMyData.class, EssFragmentMyData$$InjectAdapter.class.getClassLoader());
    // The supertype is requested by its members key with mustHaveInjections false and library
    // true, so BaseFragment may have no injected fields of its own.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/ch.abacus.android.lib.fragment.BaseFragment", EssFragmentMyData.class, EssFragmentMyData$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into the members set and none into getBindings, because the fragment is
    // created with a plain constructor that takes no injected arguments.
    injectMembersBindings.add(m_CommunicationUtil);
    injectMembersBindings.add(m_ProcessDefinitionStore);
    injectMembersBindings.add(m_CachedProcessDataStore);
    injectMembersBindings.add(m_Gson);
    injectMembersBindings.add(m_TaskManager);
    injectMembersBindings.add(m_AccountManager);
    injectMembersBindings.add(m_EventBus);
    injectMembersBindings.add(m_NotificationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public EssFragmentMyData get() {
    EssFragmentMyData result = new EssFragmentMyData();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EssFragmentMyData object) {
    // Fields are assigned in the same order as in attach, and the supertype's members are injected
    // last, after this class's fields are set.
    object.m_CommunicationUtil = m_CommunicationUtil.get();
    object.m_ProcessDefinitionStore = m_ProcessDefinitionStore.get();
    object.m_CachedProcessDataStore = m_CachedProcessDataStore.get();
    object.m_Gson = m_Gson.get();
    object.m_TaskManager = m_TaskManager.get();
    object.m_AccountManager = m_AccountManager.get();
    object.m_EventBus = m_EventBus.get();
    object.m_NotificationManager = m_NotificationManager.get();
    supertype.injectMembers(object);
  }
}
