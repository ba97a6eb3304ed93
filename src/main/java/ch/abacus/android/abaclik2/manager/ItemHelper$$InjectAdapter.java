/*
 * Dagger 1 binding for ItemHelper that calls the no-argument constructor and then assigns the
 * DaoSession field from the binding that attach resolved.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ItemHelper$$InjectAdapter extends Binding<ItemHelper> {
  private Binding<DaoSession> daoSession;

  public ItemHelper$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.manager.ItemHelper", "members/ch.abacus.android.abaclik2.manager.ItemHelper", true, ItemHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ItemHelper.class, ItemHelper$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // This is only a members dependency, because the constructor needs nothing.
    injectMembersBindings.add(daoSession);
  }

  @Override
  public ItemHelper get() {
    ItemHelper result = new ItemHelper();
    // If the instance were returned before this call, its daoSession field would still be null and
    // loadAllForTrip would fail.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ItemHelper object) {
    object.daoSession = daoSession.get();
  }

}
