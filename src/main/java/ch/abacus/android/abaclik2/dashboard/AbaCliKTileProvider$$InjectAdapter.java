/*
 * Builds an AbaCliKTileProvider through Dagger 1 and fills its four injected fields. attach()
 * resolves each dependency binding from the linker by its key. getDependencies() reports those
 * bindings to the graph. get() creates the provider with its no-argument constructor and then
 * calls injectMembers(). The linker must call attach() before get() or injectMembers() runs,
 * because the binding fields stay null until then.
 */
package ch.abacus.android.abaclik2.dashboard;

import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbaCliKTileProvider$$InjectAdapter extends Binding<AbaCliKTileProvider> {
  private Binding<AbaCliKTileListener> listener;
  private Binding<AbaCliKAccountManager> accountManager;
  private Binding<ApiHelper> apiHelper;
  private Binding<AbaCliKPreferenceManager> preferenceManager;

  public AbaCliKTileProvider$$InjectAdapter() {
    // The provide key makes the class injectable by type, and the "members/" key allows field-only
    // injection; the false flag marks the binding as not a singleton, so each get() builds a new
    // provider.
    super("ch.abacus.android.abaclik2.dashboard.AbaCliKTileProvider", "members/ch.abacus.android.abaclik2.dashboard.AbaCliKTileProvider", false, AbaCliKTileProvider.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names the type key, the class that needs it and this adapter's class loader, so
    // the linker can report the requiring class when a binding is missing.
    listener = (Binding<AbaCliKTileListener>) linker.requestBinding("ch.abacus.android.abaclik2.dashboard.AbaCliKTileListener", AbaCliKTileProvider.class, AbaCliKTileProvider$$InjectAdapter.class.getClassLoader());
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AbaCliKTileProvider.class, AbaCliKTileProvider$$InjectAdapter.class.getClassLoader());
    apiHelper = (Binding<ApiHelper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.ApiHelper", AbaCliKTileProvider.class, AbaCliKTileProvider$$InjectAdapter.class.getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AbaCliKTileProvider.class, AbaCliKTileProvider$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set and none into getBindings, because the
    // constructor takes no arguments.
    injectMembersBindings.add(listener);
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(apiHelper);
    injectMembersBindings.add(preferenceManager);
  }

  @Override
  public AbaCliKTileProvider get() {
    AbaCliKTileProvider result = new AbaCliKTileProvider();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AbaCliKTileProvider object) {
    // Each dependency's get() is called per injection, so scoping is decided by those bindings,
    // not here.
    object.listener = listener.get();
    object.accountManager = accountManager.get();
    object.apiHelper = apiHelper.get();
    object.preferenceManager = preferenceManager.get();
  }
}
