package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder}-generated class which (when instantiated by {@code Injector}) resolves the
 * {@code @Inject} bindings for {@code ch.abacus.android.abaclik2.util.TripActionUtils}.
 */
public final class TripActionUtils$$InjectAdapter extends Binding<TripActionUtils> {
  private Binding<AbaCliKAccountManager> accountManager;
  private Binding<AbaCliKPreferenceManager> preferenceManager;

  public TripActionUtils$$InjectAdapter() {
    // The true flag matches @Singleton, so one shared instance is provided.
    super("ch.abacus.android.abaclik2.util.TripActionUtils", "members/ch.abacus.android.abaclik2.util.TripActionUtils", true, TripActionUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", TripActionUtils.class, TripActionUtils$$InjectAdapter.class.getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", TripActionUtils.class, TripActionUtils$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member bindings are listed, because TripActionUtils is built through its no-arg
    // constructor.
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(preferenceManager);
  }

  /**
   * Returns a fully-injected instance of {@code ch.abacus.android.abaclik2.util.TripActionUtils}.
   */
  @Override
  public TripActionUtils get() {
    TripActionUtils result = new TripActionUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} fields in the given instance.
   */
  @Override
  public void injectMembers(TripActionUtils object) {
    // Sets package-private fields directly, so the adapter must stay in the same package.
    object.accountManager = accountManager.get();
    object.preferenceManager = preferenceManager.get();
  }
}
