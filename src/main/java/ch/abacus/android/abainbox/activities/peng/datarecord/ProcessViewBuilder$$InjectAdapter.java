/*
 * Supplies ProcessViewBuilder instances to the Dagger object graph. attach asks the Linker for the
 * ProcessDefinitionStore binding, and getDependencies reports that binding as a members-injection
 * dependency. get creates a builder with its no-argument constructor and then fills its store
 * field through injectMembers. attach has to run before get or injectMembers, because both read
 * the binding that attach stores.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import ch.abacus.android.abainbox.store.ProcessDefinitionStore;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ProcessViewBuilder>} implementation which injects dependencies
 * into ch.abacus.android.abainbox.activities.peng.datarecord.ProcessViewBuilder see {@code members/ch.abacus.android.abainbox.activities.peng.datarecord.ProcessViewBuilder}
 * producer methods.
 */
public final class ProcessViewBuilder$$InjectAdapter extends Binding<ProcessViewBuilder> {
  private Binding<ch.abacus.android.abainbox.store.ProcessDefinitionStore> m_ProcessDefinitionStore;

  public ProcessViewBuilder$$InjectAdapter() {
    // Both keys name ProcessViewBuilder, and the members/ key is the one used for field injection.
    // The false argument marks this binding as not a singleton, so every get creates a new
    // builder.
    super("ch.abacus.android.abainbox.activities.peng.datarecord.ProcessViewBuilder", "members/ch.abacus.android.abainbox.activities.peng.datarecord.ProcessViewBuilder", false, ch.abacus.android.abainbox.activities.peng.datarecord.ProcessViewBuilder.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    m_ProcessDefinitionStore = (Binding<ProcessDefinitionStore>) linker.requestBinding("ch.abacus.android.abainbox.store.ProcessDefinitionStore", ch.abacus.android.abainbox.activities.peng.datarecord.ProcessViewBuilder.class, ProcessViewBuilder$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(m_ProcessDefinitionStore);
  }

  @Override
  public ProcessViewBuilder get() {
    ProcessViewBuilder result = new ProcessViewBuilder();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProcessViewBuilder object) {
    // The store comes from the store binding's get at injection time, so whether builders share
    // one store depends on how that binding is scoped.
    object.m_ProcessDefinitionStore = m_ProcessDefinitionStore.get();
  }

}
