/*
 * Dagger binding that fills the three injected fields of ItemPropertyComponentAdapter and then
 * hands the same instance to the members binding of PropertyComponentAdapter for its inherited
 * fields. attach must run before getDependencies or injectMembers, because it resolves the four
 * bindings those methods read; until then every binding field is null.
 */
package ch.abacus.android.abaclik2.activity.activity;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.lib.viewmodel.forms.PropertyComponentAdapter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<?>} implementation which injects the annotated fields of {@link ItemPropertyComponentAdapter}.
 */
public final class ItemPropertyComponentAdapter$$InjectAdapter extends Binding<ItemPropertyComponentAdapter> {
  private Binding<AbaCliKPreferenceManager> preferenceManager;
  private Binding<DaoSession> daoSession;
  private Binding<ItemManager> itemManager;
  private Binding<PropertyComponentAdapter> supertype;

  /** Constructs a new instance. */
  public ItemPropertyComponentAdapter$$InjectAdapter() {
    // No provide key is passed, only a members key, so this binding injects fields of an instance
    // created elsewhere and never constructs one; it is not a singleton.
    super(null, "members/ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter", false, ItemPropertyComponentAdapter.class);
  }

  @Override public void attach(Linker linker) {
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", ItemPropertyComponentAdapter.class, ItemPropertyComponentAdapter$$InjectAdapter.class.getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ItemPropertyComponentAdapter.class, ItemPropertyComponentAdapter$$InjectAdapter.class.getClassLoader());
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ItemPropertyComponentAdapter.class, ItemPropertyComponentAdapter$$InjectAdapter.class.getClassLoader());
    // The superclass is requested by its members/ key, so the result injects inherited fields
    // rather than supplying an instance.
    supertype = (Binding<PropertyComponentAdapter>) linker.requestBinding("members/ch.abacus.android.lib.viewmodel.forms.PropertyComponentAdapter", ItemPropertyComponentAdapter.class, ItemPropertyComponentAdapter$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * All four bindings are members-injection dependencies and none are get dependencies, since this
   * binding never builds an object.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(preferenceManager);
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Own fields are assigned first, then the superclass binding injects the inherited ones on the
   * same object.
   */
  @Override public void injectMembers(ItemPropertyComponentAdapter object) {
    object.preferenceManager = preferenceManager.get();
    object.daoSession = daoSession.get();
    object.itemManager = itemManager.get();
    supertype.injectMembers(object);
  }

}
