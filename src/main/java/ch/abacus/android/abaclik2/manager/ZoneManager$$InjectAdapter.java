package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding Binding<ZoneManager>} that creates {@link ZoneManager} instances
 * and injects their {@code @Inject} annotated fields.
 */
public final class ZoneManager$$InjectAdapter extends Binding<ZoneManager> {
  /**
   * Dagger 1 binding that builds a ZoneManager and fills its injected fields.
   */
  private Binding<DaoSession> daoSession;
  private Binding<ZoneTriggerManager> zoneTriggerManager;

  public ZoneManager$$InjectAdapter() {
    // The last flag marks the binding as singleton, matching @Singleton on ZoneManager.
    super("ch.abacus.android.abaclik2.manager.ZoneManager", "members/ch.abacus.android.abaclik2.manager.ZoneManager", true, ZoneManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the bound types exactly.
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ZoneManager.class, ZoneManager$$InjectAdapter.class.getClassLoader());
    zoneTriggerManager = (Binding<ZoneTriggerManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneTriggerManager", ZoneManager.class, ZoneManager$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Adds the bindings needed for member injection to {@code injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections, so they go into the members set.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(zoneTriggerManager);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(ZoneManager object) {
    object.daoSession = daoSession.get();
    object.zoneTriggerManager = zoneTriggerManager.get();
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for {@code Provider<T>}.
   * Injects any dependencies which need to be injected.
   */
  @Override
  public ZoneManager get() {
    // No-arg construction. The fields stay null until injectMembers runs.
    ZoneManager result = new ZoneManager();
    injectMembers(result);
    return result;
  }

}
