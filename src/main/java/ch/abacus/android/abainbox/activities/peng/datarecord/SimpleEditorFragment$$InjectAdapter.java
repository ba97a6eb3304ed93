/*
 * Supplies SimpleEditorFragment instances to the Dagger graph and injects their members. attach
 * requests the ProcessViewBuilder binding and the members binding of BaseProcessActivityFragment,
 * and getDependencies reports both bindings. injectMembers sets m_ViewBuilder and then hands the
 * inherited fields to the supertype binding. get builds a fragment with its no-argument
 * constructor and injects it in one step.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<SimpleEditorFragment>} implementation which injects dependencies
 * into ch.abacus.android.abainbox.activities.peng.datarecord.SimpleEditorFragment see {@code members/ch.abacus.android.abainbox.activities.peng.datarecord.SimpleEditorFragment}
 * producer methods.
 */
public final class SimpleEditorFragment$$InjectAdapter extends Binding<SimpleEditorFragment> {
  private Binding<ProcessViewBuilder> m_ViewBuilder;
  private Binding<BaseProcessActivityFragment> supertype;

  public SimpleEditorFragment$$InjectAdapter() {
    super("ch.abacus.android.abainbox.activities.peng.datarecord.SimpleEditorFragment", "members/ch.abacus.android.abainbox.activities.peng.datarecord.SimpleEditorFragment", false, ch.abacus.android.abainbox.activities.peng.datarecord.SimpleEditorFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    m_ViewBuilder = (Binding<ProcessViewBuilder>) linker.requestBinding("ch.abacus.android.abainbox.activities.peng.datarecord.ProcessViewBuilder", SimpleEditorFragment.class, SimpleEditorFragment$$InjectAdapter.class.getClassLoader());
    // The members/ key asks only for field injection of the base class. The trailing flags say
    // that injections are not required and that this is a library binding.
    supertype = (Binding<BaseProcessActivityFragment>) linker.requestBinding("members/ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment", SimpleEditorFragment.class, SimpleEditorFragment$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(m_ViewBuilder);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SimpleEditorFragment get() {
    SimpleEditorFragment result = new SimpleEditorFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SimpleEditorFragment object) {
    // Each injection gets a new ProcessViewBuilder, because that builder's binding is constructed
    // with its singleton flag set to false.
    object.m_ViewBuilder = m_ViewBuilder.get();
    // The fragment's own field is set first, and then the supertype binding fills the fields
    // declared in BaseProcessActivityFragment.
    supertype.injectMembers(object);
  }

}
