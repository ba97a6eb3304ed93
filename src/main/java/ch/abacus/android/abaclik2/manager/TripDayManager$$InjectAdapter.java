package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<TripDayManager>} implementation which satisfies
 * dependencies of instances of {@code TripDayManager}, as well as providing the type to be used in
 * a {@code Module}.
 *
 */
public final class TripDayManager$$InjectAdapter extends Binding<TripDayManager> {
  private Binding<DaoSession> daoSession;

  public TripDayManager$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, singleton true to match
    // @Singleton, and the class that requires the binding.
    super("ch.abacus.android.abaclik2.manager.TripDayManager", "members/ch.abacus.android.abaclik2.manager.TripDayManager", true, TripDayManager.class);
  }
  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // attach must run before get or injectMembers, because both dereference this binding.
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", TripDayManager.class, getClass().getClassLoader());
  }
  /**
   * Used internally to get a ready bindings dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only field bindings are listed, because the constructor takes no arguments.
    injectMembersBindings.add(daoSession);
  }
  /**
   * Returns the fully provisioned instance satisfying the contract of {@code Provider<TripDayManager>}.
   */
  @Override
  public TripDayManager get() {
    // Builds with the no-arg constructor, then fills the @Inject field.
    TripDayManager result = new TripDayManager();
    injectMembers(result);
    return result;
  }
  /**
   * Injects any {@code @Inject} annotated fields in the given instance, satisfying the
   * contract of {@code Provider<TripDayManager>}.
   */
  @Override
  public void injectMembers(TripDayManager object) {
    object.daoSession = daoSession.get();
  }
}
