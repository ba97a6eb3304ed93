/*
 * Supplies and injects ActivityDetailsActivity instances in the Dagger 1 object graph. attach
 * looks up one binding per injected field plus the members binding of the superclass
 * ItemDetailsActivity, and getDependencies lists them all for linking. injectMembers copies each
 * instance into the activity, then lets the superclass binding fill the inherited fields. This
 * adapter also has a provide key, so get can build a fresh activity with its no-argument
 * constructor and inject it.
 */
package ch.abacus.android.abaclik2.activity.activity;

import ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.barcode.BarcodeParser;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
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

/**
 * A {@link dagger.internal.Binding} implementation which injects the members of type
 * {@code ch.abacus.android.abaclik2.activity.activity.ActivityDetailsActivity}.
 */
public final class ActivityDetailsActivity$$InjectAdapter extends Binding<ActivityDetailsActivity> {
  /**
   * All binding fields are null until attach runs, so get or injectMembers called before linking
   * would throw a NullPointerException.
   */
  private Binding<AppConfigUtils> appConfigUtils;
  private Binding<AppLockState> appLockState;
  private Binding<ItemManager> itemManager;
  private Binding<DBToEntryMapper> dbToEntryMapper;
  private Binding<BarcodeParser> barcodeParser;
  private Binding<EventBus> eventBus;
  private Binding<EventReporter> eventReporter;
  private Binding<TripActionUtils> tripActionUtils;
  private Binding<TripManager> tripManager;
  private Binding<AbaCliKAccountManager> abaCliKAccountManager;
  private Binding<UuidGenerator> uuidGenerator;
  /**
   * Members binding of ItemDetailsActivity, which fills the fields the superclass declares.
   */
  private Binding<ItemDetailsActivity> supertype;

  public ActivityDetailsActivity$$InjectAdapter() {
    // Both keys are set. The plain class name lets the graph provide new instances through get,
    // and the members/ key serves injection into an existing activity. False means no singleton,
    // so each get builds a new object.
    super("ch.abacus.android.abaclik2.activity.activity.ActivityDetailsActivity", "members/ch.abacus.android.abaclik2.activity.activity.ActivityDetailsActivity", false, ActivityDetailsActivity.class);
  }

  /**
   * Used internally by injectors to link a binding to its dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each dependency is found by its fully qualified class name. The activity class is given as
    // the requester, and this adapter's class loader resolves the class.
    appConfigUtils = (Binding<AppConfigUtils>)linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    appLockState = (Binding<AppLockState>)linker.requestBinding("ch.abacus.android.lib.lock.AppLockState", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    itemManager = (Binding<ItemManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    dbToEntryMapper = (Binding<DBToEntryMapper>)linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    barcodeParser = (Binding<BarcodeParser>)linker.requestBinding("ch.abacus.android.abaclik2.barcode.BarcodeParser", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    eventBus = (Binding<EventBus>)linker.requestBinding("org.greenrobot.eventbus.EventBus", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    eventReporter = (Binding<EventReporter>)linker.requestBinding("ch.abacus.android.abaclik2.util.event.EventReporter", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    tripActionUtils = (Binding<TripActionUtils>)linker.requestBinding("ch.abacus.android.abaclik2.util.TripActionUtils", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    tripManager = (Binding<TripManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.TripManager", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    abaCliKAccountManager = (Binding<AbaCliKAccountManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    uuidGenerator = (Binding<UuidGenerator>)linker.requestBinding("ch.abacus.android.abainbox.util.UuidGenerator", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader());
    // The superclass is requested as a members binding. False lets ItemDetailsActivity have no
    // @Inject members of its own, and true marks the lookup as a library binding.
    supertype = (Binding<ItemDetailsActivity>)linker.requestBinding("members/ch.abacus.android.abaclik2.activity.item.ItemDetailsActivity", ActivityDetailsActivity.class, ActivityDetailsActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled. getBindings stays empty because the no-argument
    // constructor takes no injected parameters, so building an instance needs nothing beyond field
    // injection.
    injectMembersBindings.add(appConfigUtils);
    injectMembersBindings.add(appLockState);
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(dbToEntryMapper);
    injectMembersBindings.add(barcodeParser);
    injectMembersBindings.add(eventBus);
    injectMembersBindings.add(eventReporter);
    injectMembersBindings.add(tripActionUtils);
    injectMembersBindings.add(tripManager);
    injectMembersBindings.add(abaCliKAccountManager);
    injectMembersBindings.add(uuidGenerator);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ActivityDetailsActivity get() {
    // Each call builds a new, fully injected activity; nothing is cached, which matches the
    // non-singleton flag passed to the constructor.
    ActivityDetailsActivity result = new ActivityDetailsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ActivityDetailsActivity object) {
    // Each value is whatever the bound provider returns, so whether activities share an object
    // depends on that binding's scope.
    object.appConfigUtils = appConfigUtils.get();
    object.appLockState = appLockState.get();
    object.itemManager = itemManager.get();
    object.dbToEntryMapper = dbToEntryMapper.get();
    object.barcodeParser = barcodeParser.get();
    object.eventBus = eventBus.get();
    object.eventReporter = eventReporter.get();
    object.tripActionUtils = tripActionUtils.get();
    object.tripManager = tripManager.get();
    object.abaCliKAccountManager = abaCliKAccountManager.get();
    object.uuidGenerator = uuidGenerator.get();
    // Inherited fields are filled last, after this class's own fields.
    supertype.injectMembers(object);
  }

}
