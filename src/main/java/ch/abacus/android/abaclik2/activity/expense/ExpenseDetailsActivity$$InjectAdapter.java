/*
 * Supplies an ExpenseDetailsActivity with its dependencies through Dagger's binding API. attach
 * asks the linker for one binding per injected field, plus the members binding of
 * ItemDetailsActivity. getDependencies reports all of them as members-injection needs.
 * injectMembers fills the fields from those bindings and then hands the object to the parent's
 * injector. attach must run before get or injectMembers, because each binding field stays null
 * until then.
 */
package ch.abacus.android.abaclik2.activity.expense;

import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.event.EventReporter;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.lock.AppLockState;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class ExpenseDetailsActivity$$InjectAdapter extends Binding<ExpenseDetailsActivity> {
  private Binding<AppConfigUtils> appConfigUtils;
  private Binding<AppLockState> appLockState;
  private Binding<BarcodeParser> barcodeParser;
  private Binding<EventBus> eventBus;
  private Binding<EventReporter> eventReporter;
  private Binding<TripActionUtils> tripActionUtils;
  private Binding<TripManager> tripManager;
  private Binding<UuidGenerator> uuidGenerator;
  private Binding<AbaCliKAccountManager> abaCliKAccountManager;
  private Binding<PaymentMediumManager> paymentMediumManager;
  private Binding<ItemDetailsActivity> supertype;

  public ExpenseDetailsActivity$$InjectAdapter() {
    // The first key is used to provide the activity and the second, prefixed with members/, to
    // inject an existing instance; false marks the binding as not a singleton, so get builds a new
    // activity on each call.
    super("ch.abacus.android.abaclik2.activity.expense.ExpenseDetailsActivity", "members/ch.abacus.android.abaclik2.activity.expense.ExpenseDetailsActivity", false, ExpenseDetailsActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified type name and requested on behalf of
    // ExpenseDetailsActivity, with this class's loader used to find the matching binding.
    appConfigUtils = (Binding<AppConfigUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader());
    appLockState = (Binding<AppLockState>) linker.requestBinding("ch.abacus.android.lib.lock.AppLockState", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader());
    barcodeParser = (Binding<BarcodeParser>) linker.requestBinding("ch.abacus.android.abaclik2.barcode.BarcodeParser", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader());
    eventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader());
    eventReporter = (Binding<EventReporter>) linker.requestBinding("ch.abacus.android.abaclik2.util.event.EventReporter", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader());
    tripActionUtils = (Binding<TripActionUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.TripActionUtils", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader());
    tripManager = (Binding<TripManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.TripManager", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader());
    uuidGenerator = (Binding<UuidGenerator>) linker.requestBinding("ch.abacus.android.abainbox.util.UuidGenerator", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader());
    abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader());
    paymentMediumManager = (Binding<PaymentMediumManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.PaymentMediumManager", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader());
    // The parent is requested by its members key, so only its field injection is reused and
    // ItemDetailsActivity is never constructed through this binding.
    supertype = (Binding<ItemDetailsActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity", ExpenseDetailsActivity.class, ExpenseDetailsActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and none into the get set, because construction
    // uses the no-argument constructor and all values arrive through fields.
    injectMembersBindings.add(appConfigUtils);
    injectMembersBindings.add(appLockState);
    injectMembersBindings.add(barcodeParser);
    injectMembersBindings.add(eventBus);
    injectMembersBindings.add(eventReporter);
    injectMembersBindings.add(tripActionUtils);
    injectMembersBindings.add(tripManager);
    injectMembersBindings.add(uuidGenerator);
    injectMembersBindings.add(abaCliKAccountManager);
    injectMembersBindings.add(paymentMediumManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ExpenseDetailsActivity get() {
    // A new activity is built and then filled by the same injectMembers path used for an instance
    // that already exists.
    ExpenseDetailsActivity result = new ExpenseDetailsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ExpenseDetailsActivity object) {
    // Each assignment needs the target field to be visible from this package, so making one of
    // them private would stop this line from compiling.
    object.appConfigUtils = appConfigUtils.get();
    object.appLockState = appLockState.get();
    object.barcodeParser = barcodeParser.get();
    object.eventBus = eventBus.get();
    object.eventReporter = eventReporter.get();
    object.tripActionUtils = tripActionUtils.get();
    object.tripManager = tripManager.get();
    object.uuidGenerator = uuidGenerator.get();
    object.abaCliKAccountManager = abaCliKAccountManager.get();
    object.paymentMediumManager = paymentMediumManager.get();
    // The parent's fields are filled after this class's own, through the ItemDetailsActivity
    // members binding attached above.
    supertype.injectMembers(object);
  }
}
