/*
 * Dagger binding that creates ItemFilterListActivity and fills its injected fields. attach() asks
 * the linker for the ItemManager binding and for the members binding of ListActivity. get() then
 * builds the activity, and injectMembers() sets itemManager before handing the same object to the
 * ListActivity binding. attach() must run before get() or injectMembers(), because both binding
 * fields are null until then.
 */
package ch.abacus.android.abaclik2.activity.item;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.manager.ItemManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ItemFilterListActivity$$InjectAdapter extends Binding<ItemFilterListActivity> {
  private Binding<ItemManager> itemManager;
  private Binding<ListActivity> supertype;

  public ItemFilterListActivity$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.activity.item.ItemFilterListActivity", "members/ch.abacus.android.abaclik2.activity.item.ItemFilterListActivity", false, ItemFilterListActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // Looked up by key string, so this key must match the one the ItemManager provider is
    // registered under.
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ItemFilterListActivity.class, ItemFilterListActivity$$InjectAdapter.class.getClassLoader());
    // The "members/" key asks for a binding that injects the inherited ListActivity fields, not
    // one that constructs a ListActivity.
    supertype = (Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", ItemFilterListActivity.class, ItemFilterListActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member-injection dependencies only; get() does not need them to call the
    // constructor.
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ItemFilterListActivity get() {
    ItemFilterListActivity result = new ItemFilterListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ItemFilterListActivity object) {
    object.itemManager = itemManager.get();
    // Subclass fields are set first, then the ListActivity fields are filled on the same instance.
    supertype.injectMembers(object);
  }

}
