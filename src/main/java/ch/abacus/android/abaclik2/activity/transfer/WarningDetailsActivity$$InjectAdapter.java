/*
 * Dagger binding that builds a WarningDetailsActivity and fills its injected fields. In attach,
 * the Linker resolves each dependency, and getDependencies reports them all as members-injection
 * dependencies. injectMembers copies each resolved instance onto the activity and then hands over
 * to the ListActivity binding for the inherited fields. get constructs the activity through the
 * no-argument constructor and runs that injection at once.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.util.ItemActionUtils;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class WarningDetailsActivity$$InjectAdapter extends Binding<WarningDetailsActivity>
{
  private Binding<Gson> gson;
  private Binding<ItemActionUtils> itemActionUtils;
  private Binding<ItemMapper> itemMapper;
  private Binding<ListActivity> supertype;

  public WarningDetailsActivity$$InjectAdapter() {
    // The false flag leaves the activity unscoped, so each get call yields a new instance.
    super("ch.abacus.android.abaclik2.activity.transfer.WarningDetailsActivity", "members/ch.abacus.android.abaclik2.activity.transfer.WarningDetailsActivity", false, WarningDetailsActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    gson = (Binding<Gson>)linker.requestBinding("com.google.gson.Gson", WarningDetailsActivity.class, WarningDetailsActivity$$InjectAdapter.class.getClassLoader());
    itemActionUtils = (Binding<ItemActionUtils>)linker.requestBinding("ch.abacus.android.abaclik2.util.ItemActionUtils", WarningDetailsActivity.class, WarningDetailsActivity$$InjectAdapter.class.getClassLoader());
    itemMapper = (Binding<ItemMapper>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.ItemMapper", WarningDetailsActivity.class, WarningDetailsActivity$$InjectAdapter.class.getClassLoader());
    // Requested under the members/ key, so this binding only injects ListActivity's fields and
    // does not provide a ListActivity.
    supertype = (Binding<ListActivity>)linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", WarningDetailsActivity.class, WarningDetailsActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and none into getBindings, because construction
    // takes no arguments.
    injectMembersBindings.add(gson);
    injectMembersBindings.add(itemActionUtils);
    injectMembersBindings.add(itemMapper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public WarningDetailsActivity get() {
    WarningDetailsActivity result = new WarningDetailsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WarningDetailsActivity object) {
    object.gson = gson.get();
    object.itemActionUtils = itemActionUtils.get();
    object.itemMapper = itemMapper.get();
    // Own fields are set first, then the superclass binding fills the fields declared on
    // ListActivity.
    supertype.injectMembers(object);
  }
}
