/*
 * A Dagger binding that builds ItemActionUtils and sets its preferenceManager field. attach looks
 * up the preference manager binding, getDependencies reports it for members injection, and get
 * creates the object and fills it through injectMembers. attach must run before get or
 * injectMembers, because both read the binding that attach stores.
 */
package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ItemActionUtils>} implementation which injects dependencies.
 *
 * @see ItemActionUtils
 */
public final class ItemActionUtils$$InjectAdapter extends Binding<ItemActionUtils> {
  private Binding<AbaCliKPreferenceManager> preferenceManager;

  public ItemActionUtils$$InjectAdapter() {
    // The third argument, true, makes the binding a singleton, in line with ItemActionUtils's
    // @Singleton annotation.
    super("ch.abacus.android.abaclik2.util.ItemActionUtils", "members/ch.abacus.android.abaclik2.util.ItemActionUtils", true, ItemActionUtils.class);
  }

  @Override public void attach(Linker linker) {
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", ItemActionUtils.class, ItemActionUtils$$InjectAdapter.class.getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(preferenceManager);
  }

  @Override public ItemActionUtils get() {
    ItemActionUtils result = new ItemActionUtils();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ItemActionUtils object) {
    object.preferenceManager = preferenceManager.get();
  }

}
