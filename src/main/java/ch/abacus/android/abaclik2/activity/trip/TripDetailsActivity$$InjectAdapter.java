/*
 * Wires dependency injection for the trip details screen through the Dagger binding API. attach
 * asks the linker for one binding per injected dependency and one for the base form screen's
 * member injection, and getDependencies reports all six so the graph resolves them first.
 * injectMembers copies each resolved instance into the screen's fields and then lets the base
 * binding fill the inherited fields. get builds a screen with the no-argument constructor and runs
 * the same injection, so attach must have run before get or injectMembers.
 */
package ch.abacus.android.abaclik2.activity.trip;

import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abainbox.util.UuidGenerator;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TripDetailsActivity$$InjectAdapter extends Binding<TripDetailsActivity> {
  private Binding<AbaCliKAccountManager> accountManager;

  private Binding<BarcodeParser> barcodeParser;

  private Binding<TripActionUtils> tripActionUtils;

  private Binding<TripManager> tripManager;

  private Binding<UuidGenerator> uuidGenerator;

  /**
   * Binding that injects the fields declared in the form base class, applied after this class's
   * own fields.
   */
  private Binding<FormActivity> supertype;

  public TripDetailsActivity$$InjectAdapter() {
    // The first key names the provided type and the second names its member injection; the false
    // argument marks the binding as not a singleton.
    super("ch.abacus.android.abaclik2.activity.trip.TripDetailsActivity", "members/ch.abacus.android.abaclik2.activity.trip.TripDetailsActivity", false, TripDetailsActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", TripDetailsActivity.class, TripDetailsActivity$$InjectAdapter.class.getClassLoader());
    barcodeParser = (Binding<BarcodeParser>) linker.requestBinding("ch.abacus.android.abaclik2.barcode.BarcodeParser", TripDetailsActivity.class, TripDetailsActivity$$InjectAdapter.class.getClassLoader());
    tripActionUtils = (Binding<TripActionUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.TripActionUtils", TripDetailsActivity.class, TripDetailsActivity$$InjectAdapter.class.getClassLoader());
    tripManager = (Binding<TripManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.TripManager", TripDetailsActivity.class, TripDetailsActivity$$InjectAdapter.class.getClassLoader());
    uuidGenerator = (Binding<UuidGenerator>) linker.requestBinding("ch.abacus.android.abainbox.util.UuidGenerator", TripDetailsActivity.class, TripDetailsActivity$$InjectAdapter.class.getClassLoader());
    // Unlike the requests above, this one asks for the base class's members key and passes two
    // extra flags to the linker.
    supertype = (Binding<FormActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.FormActivity", TripDetailsActivity.class, TripDetailsActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(barcodeParser);
    injectMembersBindings.add(tripActionUtils);
    injectMembersBindings.add(tripManager);
    injectMembersBindings.add(uuidGenerator);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TripDetailsActivity get() {
    TripDetailsActivity result = new TripDetailsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TripDetailsActivity object) {
    object.accountManager = accountManager.get();
    object.barcodeParser = barcodeParser.get();
    object.tripActionUtils = tripActionUtils.get();
    object.tripManager = tripManager.get();
    object.uuidGenerator = uuidGenerator.get();
    // Own fields are filled first, then the base binding fills the fields inherited from the form
    // base class.
    supertype.injectMembers(object);
  }
}
