package ch.abacus.android.abaclik2.beacon;

import ch.abacus.android.abaclik2.manager.AbaClikBeaconManager;
import ch.abacus.android.lib.service.BaseIntentService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code BeaconService} members for use with Dagger.
 * 
 * @generated
 */
public final class BeaconService$$InjectAdapter extends Binding<BeaconService> {
  private Binding<AbaClikBeaconManager> abaClikBeaconManager;
  private Binding<BaseIntentService> supertype;

  /** Constructs a new instance. */
  public BeaconService$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.beacon.BeaconService", "members/ch.abacus.android.abaclik2.beacon.BeaconService", false, BeaconService.class);
  }

  /** @generated */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    abaClikBeaconManager = (Binding<AbaClikBeaconManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikBeaconManager", BeaconService.class, BeaconService$$InjectAdapter.class.getClassLoader());
    supertype = (Binding<BaseIntentService>) linker.requestBinding("members/ch.abacus.android.lib.service.BaseIntentService", BeaconService.class, BeaconService$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /** {@link Binding} @generated */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(abaClikBeaconManager);
    injectMembersBindings.add(supertype);
  }

  /** @generated */
  @Override
  public BeaconService get() {
    BeaconService result = new BeaconService();
    injectMembers(result);
    return result;
  }

  /** @generated */
  @Override
  public void injectMembers(BeaconService object) {
    object.abaClikBeaconManager = abaClikBeaconManager.get();
    supertype.injectMembers(object);
  }
}
