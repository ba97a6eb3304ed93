/*
 * Supplies a dependency-injection binding that builds EntryRestSyncHandler objects and fills their
 * injected fields. The linker first calls attach to look up a binding for each dependency, and
 * getDependencies then reports those bindings so the object graph can be checked and linked. After
 * that, get creates an instance with the no-argument constructor and hands it to injectMembers.
 * injectMembers copies each dependency's current value into the matching package-private field,
 * then lets the RestSyncHandlerV2 members binding inject the superclass fields. attach must have
 * run before get or injectMembers, because until then every binding field is null.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler;

import ch.abacus.android.abaclik2.api.clik.v2_1.EntryValidatorV2;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abainbox.util.UuidGenerator;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} implementation which injects the dependencies of {@link EntryRestSyncHandler}.
 */
public final class EntryRestSyncHandler$$InjectAdapter extends Binding<EntryRestSyncHandler> {
  /**
   * Each Binding field is a handle to the provider of one dependency of EntryRestSyncHandler,
   * keyed by the dependency's fully qualified class name. It is filled by attach and read by
   * injectMembers.
   */
  private Binding<DaoSession> daoSession;
  private Binding<ItemManager> itemManager;
  private Binding<TripManager> tripManager;
  private Binding<PdfSigner> attachmentSigner;
  private Binding<AbaCliKAccountManager> abaCliKAccountManager;
  private Binding<AbaCliKPreferenceManager> preferenceManager;
  private Binding<AbaClikNotificationManager> notificationManager;
  private Binding<DBToEntryMapper> dbToEntryMapper;
  private Binding<EntryToDBMapper> entryToDBMapper;
  private Binding<UuidGenerator> uuidGenerator;
  private Binding<EntryValidatorV2> entryValidator;
  /**
   * Members-injection binding for the superclass RestSyncHandlerV2, so fields declared there are
   * injected through the same call as the subclass fields.
   */
  private Binding<RestSyncHandlerV2> supertype;

  /** Creates a new binding for {@link EntryRestSyncHandler } */
  public EntryRestSyncHandler$$InjectAdapter() {
    // The first key is the provide key and the second is the "members/" key, and both use the
    // handler's class name. false marks the binding as not a singleton, so each get call builds a
    // new handler.
    super("ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EntryRestSyncHandler", "members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EntryRestSyncHandler", false, EntryRestSyncHandler.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Every dependency is requested with EntryRestSyncHandler as the class that requires it and
    // with this adapter's class loader, so the linker can resolve the named class and report which
    // class needs a missing binding.
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    tripManager = (Binding<TripManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.TripManager", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    attachmentSigner = (Binding<PdfSigner>) linker.requestBinding("ch.abacus.android.abaclik2.signing.PdfSigner", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    dbToEntryMapper = (Binding<DBToEntryMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEntryMapper", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    entryToDBMapper = (Binding<EntryToDBMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EntryToDBMapper", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    uuidGenerator = (Binding<UuidGenerator>) linker.requestBinding("ch.abacus.android.abainbox.util.UuidGenerator", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    entryValidator = (Binding<EntryValidatorV2>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v2_1.EntryValidatorV2", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader());
    // The "members/" prefix asks for the superclass's field injector rather than a provider of
    // RestSyncHandlerV2 instances.
    supertype = (Binding<RestSyncHandlerV2>) linker.requestBinding("members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2", EntryRestSyncHandler.class, EntryRestSyncHandler$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies at run time.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding is added to injectMembersBindings and none to getBindings, because the
    // constructor takes no arguments and all dependencies reach the object through fields.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(tripManager);
    injectMembersBindings.add(attachmentSigner);
    injectMembersBindings.add(abaCliKAccountManager);
    injectMembersBindings.add(preferenceManager);
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(dbToEntryMapper);
    injectMembersBindings.add(entryToDBMapper);
    injectMembersBindings.add(uuidGenerator);
    injectMembersBindings.add(entryValidator);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new {@link EntryRestSyncHandler } instance.
   */
  @Override
  public EntryRestSyncHandler get() {
    // The handler is built with its no-argument constructor, so its fields are null until
    // injectMembers has run.
    EntryRestSyncHandler instance = new EntryRestSyncHandler();
    injectMembers(instance);
    return instance;
  }

  /**
   * Injects dependencies into the fields in {@code instance}.
   */
  @Override
  public void injectMembers(EntryRestSyncHandler instance) {
    // Each provider's get is called once per injection, so the handler receives whatever instance
    // that binding's scope gives at that moment.
    instance.daoSession = daoSession.get();
    instance.itemManager = itemManager.get();
    instance.tripManager = tripManager.get();
    instance.attachmentSigner = attachmentSigner.get();
    instance.abaCliKAccountManager = abaCliKAccountManager.get();
    instance.preferenceManager = preferenceManager.get();
    instance.notificationManager = notificationManager.get();
    instance.dbToEntryMapper = dbToEntryMapper.get();
    instance.entryToDBMapper = entryToDBMapper.get();
    instance.uuidGenerator = uuidGenerator.get();
    instance.entryValidator = entryValidator.get();
    // The superclass is injected last, after all of this class's own fields have been set.
    supertype.injectMembers(instance);
  }

}
