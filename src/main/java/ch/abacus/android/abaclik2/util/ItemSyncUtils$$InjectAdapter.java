/*
 * Supplies fully injected ItemSyncUtils instances through Dagger's runtime linking. The Linker
 * first calls attach, which looks up one binding per dependency by its fully qualified type name.
 * getDependencies then reports those seven bindings as members-only dependencies, and get or
 * injectMembers copy each binding's current value into the matching package-private field. attach
 * must run before get or injectMembers, because until then every binding field is null and the
 * first get() call on it throws.
 */
package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.util.event.EventReporter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder}-generated class which (when instantiated by {@code Injector}) resolves the
 * {@code @Inject} bindings for {@code ch.abacus.android.abaclik2.util.ItemSyncUtils}.
 */
public final class ItemSyncUtils$$InjectAdapter extends Binding<ItemSyncUtils> {
  private Binding<AbaCliKAccountManager> accountManager;
  private Binding<EventReporter> eventReporter;
  private Binding<ItemActionUtils> itemActionUtils;
  private Binding<ItemManager> itemManager;
  private Binding<AbaClikNotificationManager> notificationManager;
  private Binding<AbaCliKPreferenceManager> preferenceManager;
  private Binding<DaoSession> daoSession;

  public ItemSyncUtils$$InjectAdapter() {
    // The provide key and the "members/" key are the same type name, and the true flag marks the
    // binding as a singleton, matching the @Singleton annotation on ItemSyncUtils.
    super("ch.abacus.android.abaclik2.util.ItemSyncUtils", "members/ch.abacus.android.abaclik2.util.ItemSyncUtils", true, ItemSyncUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each request is keyed by the dependency's class name and names ItemSyncUtils as the
    // requester, so an unresolved key can be traced back to this class.
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", ItemSyncUtils.class, ItemSyncUtils$$InjectAdapter.class.getClassLoader());
    eventReporter = (Binding<EventReporter>) linker.requestBinding("ch.abacus.android.abaclik2.util.event.EventReporter", ItemSyncUtils.class, ItemSyncUtils$$InjectAdapter.class.getClassLoader());
    itemActionUtils = (Binding<ItemActionUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.ItemActionUtils", ItemSyncUtils.class, ItemSyncUtils$$InjectAdapter.class.getClassLoader());
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ItemSyncUtils.class, ItemSyncUtils$$InjectAdapter.class.getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", ItemSyncUtils.class, ItemSyncUtils$$InjectAdapter.class.getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", ItemSyncUtils.class, ItemSyncUtils$$InjectAdapter.class.getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ItemSyncUtils.class, ItemSyncUtils$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into injectMembersBindings and none into getBindings, because ItemSyncUtils is
    // built with its no-argument constructor and receives everything through fields.
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(eventReporter);
    injectMembersBindings.add(itemActionUtils);
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(preferenceManager);
    injectMembersBindings.add(daoSession);
  }

  /**
   * Returns a fully-injected instance of {@code ch.abacus.android.abaclik2.util.ItemSyncUtils}.
   */
  @Override
  public ItemSyncUtils get() {
    // Construction and injection are separate steps, so injectMembers can also fill an instance
    // created elsewhere.
    ItemSyncUtils result = new ItemSyncUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} fields in the given instance.
   */
  @Override
  public void injectMembers(ItemSyncUtils object) {
    // Each get() returns whatever its own binding yields, so singleton dependencies are shared
    // with other users while the others are new instances.
    object.accountManager = accountManager.get();
    object.eventReporter = eventReporter.get();
    object.itemActionUtils = itemActionUtils.get();
    object.itemManager = itemManager.get();
    object.notificationManager = notificationManager.get();
    object.preferenceManager = preferenceManager.get();
    object.daoSession = daoSession.get();
  }
}
