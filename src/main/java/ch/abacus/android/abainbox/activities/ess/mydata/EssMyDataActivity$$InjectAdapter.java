/*
 * Supplies and fills in EssMyDataActivity objects for Dagger, injecting three fields of its own
 * and passing the rest to the ProcessDataRecordActivity binding. The linker must call attach
 * first, because the four binding fields stay null until then and get and injectMembers
 * dereference them. getDependencies then reports those bindings so they can be linked before use.
 * get builds a new activity with the no-argument constructor and fills it through injectMembers.
 */
package ch.abacus.android.abainbox.activities.ess.mydata;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataRecordActivity;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Adapter for {@link EssMyDataActivity}
 */
public final class EssMyDataActivity$$InjectAdapter extends Binding<EssMyDataActivity> {
  /**
   * Each of these holds the binding that supplies one injected field; all four are null until
   * attach runs.
   */
  private Binding<AbaCliKAccountManager> m_AccountManager;
  private Binding<Gson> m_Gson;
  private Binding<ProcessDefinitionStore> m_ProcessDefinitionStore;
  private Binding<ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataRecordActivity> supertype;

  public EssMyDataActivity$$InjectAdapter() {
    // The first key provides instances and the second injects members; false marks the binding as
    // not a singleton, so each get call builds a new activity.
    super("ch.abacus.android.abainbox.activities.ess.mydata.EssMyDataActivity", "members/ch.abacus.android.abainbox.activities.ess.mydata.EssMyDataActivity", false, EssMyDataActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    m_AccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", EssMyDataActivity.class, EssMyDataActivity$$InjectAdapter.class.getClassLoader());
    m_Gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", EssMyDataActivity.class, EssMyDataActivity$$InjectAdapter.class.getClassLoader());
    m_ProcessDefinitionStore = (Binding<ProcessDefinitionStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessDefinitionStore", EssMyDataActivity.class, EssMyDataActivity$$InjectAdapter.class.getClassLoader());
    // The superclass is requested by its members key, so only its injected fields are filled in
    // and no instance of it is built.
    supertype = (Binding<ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataRecordActivity>) linker.requestBinding("members/ch.abacus.android.abainbox.activities.peng.datarecord.ProcessDataRecordActivity", EssMyDataActivity.class, EssMyDataActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members set and none into getBindings, because the activity takes no
    // constructor arguments and receives its dependencies through fields only.
    injectMembersBindings.add(m_AccountManager);
    injectMembersBindings.add(m_Gson);
    injectMembersBindings.add(m_ProcessDefinitionStore);
    injectMembersBindings.add(supertype);
  }

  @Override
  public EssMyDataActivity get() {
    EssMyDataActivity result = new EssMyDataActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EssMyDataActivity object) {
    // The subclass's own fields are set first and the superclass binding fills the inherited
    // fields afterwards.
    object.m_AccountManager = m_AccountManager.get();
    object.m_Gson = m_Gson.get();
    object.m_ProcessDefinitionStore = m_ProcessDefinitionStore.get();
    supertype.injectMembers(object);
  }

}
