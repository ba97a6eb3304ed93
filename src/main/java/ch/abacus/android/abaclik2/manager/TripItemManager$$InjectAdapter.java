package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<TripItemManager>} implementation which satisfies
 * dependencies of instances of {@code TripItemManager}, as well as providing the type to be used in
 * a {@code Module}.
 *
 */
public final class TripItemManager$$InjectAdapter extends Binding<TripItemManager> {
  private Binding<Context> context;
  private Binding<DaoSession> daoSession;
  private Binding<ItemManager> itemManager;
  private Binding<AbaCliKPreferenceManager> preferenceManager;

  public TripItemManager$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, singleton true to match
    // @Singleton, and the class that requires the binding.
    super("ch.abacus.android.abaclik2.manager.TripItemManager", "members/ch.abacus.android.abaclik2.manager.TripItemManager", true, TripItemManager.class);
  }
  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // attach must run before get or injectMembers, because both dereference these four bindings.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", TripItemManager.class, getClass().getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", TripItemManager.class, getClass().getClassLoader());
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", TripItemManager.class, getClass().getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", TripItemManager.class, getClass().getClassLoader());
  }
  /**
   * Used internally to get a ready bindings dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only field bindings are listed, because the constructor takes no arguments. All four must be
    // ready before members are injected.
    injectMembersBindings.add(context);
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(preferenceManager);
  }
  /**
   * Returns the fully provisioned instance satisfying the contract of {@code Provider<TripItemManager>}.
   */
  @Override
  public TripItemManager get() {
    // Builds with the no-arg constructor, then fills all four @Inject fields.
    TripItemManager result = new TripItemManager();
    injectMembers(result);
    return result;
  }
  /**
   * Injects any {@code @Inject} annotated fields in the given instance, satisfying the
   * contract of {@code Provider<TripItemManager>}.
   */
  @Override
  public void injectMembers(TripItemManager object) {
    object.context = context.get();
    object.daoSession = daoSession.get();
    object.itemManager = itemManager.get();
    object.preferenceManager = preferenceManager.get();
  }
}
