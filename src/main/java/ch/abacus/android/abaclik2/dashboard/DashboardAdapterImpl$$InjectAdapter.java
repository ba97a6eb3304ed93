/*
 * Dagger 1 members-injection binding for DashboardAdapterImpl. attach() resolves the ItemManager,
 * DaoSession and DisplayPrefs bindings, and injectMembers() copies their values into the object's
 * fields. The graph cannot construct the adapter itself, because DashboardAdapterImpl's
 * constructor takes arguments; the adapter injects itself through its activity's object graph
 * instead.
 */
package ch.abacus.android.abaclik2.dashboard;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.ItemManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DashboardAdapterImpl$$InjectAdapter extends Binding<DashboardAdapterImpl> {
  private Binding<ItemManager> itemManager;
  private Binding<DaoSession> daoSession;
  private Binding<DisplayPrefs> displayPrefs;

  public DashboardAdapterImpl$$InjectAdapter() {
    // The provide key is null, so this class cannot be requested as a dependency; the graph only
    // offers field injection into an instance that already exists.
    super(null, "members/ch.abacus.android.abaclik2.dashboard.DashboardAdapterImpl", false, DashboardAdapterImpl.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", DashboardAdapterImpl.class, DashboardAdapterImpl$$InjectAdapter.class.getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", DashboardAdapterImpl.class, DashboardAdapterImpl$$InjectAdapter.class.getClassLoader());
    displayPrefs = (Binding<DisplayPrefs>) linker.requestBinding("ch.abacus.android.abaclik2.display.DisplayPrefs", DashboardAdapterImpl.class, DashboardAdapterImpl$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are reported, since no constructor injection takes
    // place.
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(displayPrefs);
  }

  @Override
  public void injectMembers(DashboardAdapterImpl object) {
    // Runs when DashboardAdapterImpl's constructor calls inject(this), so these fields are set
    // before that constructor returns.
    object.itemManager = itemManager.get();
    object.daoSession = daoSession.get();
    object.displayPrefs = displayPrefs.get();
  }
}
