/*
 * Lets the Dagger 1 object graph build an EntryRestSyncHandler and fill its injected fields.
 * attach asks the Linker for one binding per injected field, keyed by the fully qualified type
 * name, plus a members binding for the RestSyncHandlerV1 superclass. getDependencies reports all
 * of these to the graph, get creates an instance with the no-argument constructor, and
 * injectMembers assigns each field from its binding. attach must run before get or injectMembers,
 * because until then every binding field is null.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.handler;

import ch.abacus.android.abaclik2.api.clik.v1.EntryValidatorV1;
import ch.abacus.android.abaclik2.api.clik.v1.sync.base.RestSyncHandlerV1;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper;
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

public final class EntryRestSyncHandler$$InjectAdapter extends Binding<EntryRestSyncHandler> {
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
  private Binding<EntryValidatorV1> entryValidator;
  private Binding<RestSyncHandlerV1> supertype;

  /**
   * The provide key and the "members/" key both name EntryRestSyncHandler, and the false singleton
   * flag means each get() builds a new handler rather than reusing one.
   */
  public EntryRestSyncHandler$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EntryRestSyncHandler", "members/ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EntryRestSyncHandler", false, EntryRestSyncHandler.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each requestBinding call names the handler class as the requester, so a missing binding is
    // reported against EntryRestSyncHandler. The result is cast to the field type because the
    // Linker returns an untyped binding.
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", EntryRestSyncHandler.class, getClass().getClassLoader());
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", EntryRestSyncHandler.class, getClass().getClassLoader());
    tripManager = (Binding<TripManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.TripManager", EntryRestSyncHandler.class, getClass().getClassLoader());
    attachmentSigner = (Binding<PdfSigner>) linker.requestBinding("ch.abacus.android.abaclik2.signing.PdfSigner", EntryRestSyncHandler.class, getClass().getClassLoader());
    abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", EntryRestSyncHandler.class, getClass().getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", EntryRestSyncHandler.class, getClass().getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", EntryRestSyncHandler.class, getClass().getClassLoader());
    dbToEntryMapper = (Binding<DBToEntryMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper", EntryRestSyncHandler.class, getClass().getClassLoader());
    entryToDBMapper = (Binding<EntryToDBMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper", EntryRestSyncHandler.class, getClass().getClassLoader());
    uuidGenerator = (Binding<UuidGenerator>) linker.requestBinding("ch.abacus.android.abainbox.util.UuidGenerator", EntryRestSyncHandler.class, getClass().getClassLoader());
    entryValidator = (Binding<EntryValidatorV1>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.EntryValidatorV1", EntryRestSyncHandler.class, getClass().getClassLoader());
    // The "members/" prefix requests a binding that injects the fields declared in
    // RestSyncHandlerV1 into an existing object, rather than one that constructs a
    // RestSyncHandlerV1.
    supertype = (Binding<RestSyncHandlerV1>) linker.requestBinding("members/ch.abacus.android.abaclik2.api.clik.v1.sync.base.RestSyncHandlerV1", EntryRestSyncHandler.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Every dependency goes into injectMembersBindings and none into getBindings, because
   * construction uses the no-argument constructor and the bindings are needed only for field
   * injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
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
   * A fresh handler is created and fully injected, including the superclass fields, before it is
   * returned.
   */
  @Override
  public EntryRestSyncHandler get() {
    EntryRestSyncHandler result = new EntryRestSyncHandler();
    injectMembers(result);
    return result;
  }

  /**
   * Fields are assigned in declaration order from each binding's get(), so with non-singleton
   * bindings each handler can receive its own instances.
   */
  @Override
  public void injectMembers(EntryRestSyncHandler object) {
    object.daoSession = daoSession.get();
    object.itemManager = itemManager.get();
    object.tripManager = tripManager.get();
    object.attachmentSigner = attachmentSigner.get();
    object.abaCliKAccountManager = abaCliKAccountManager.get();
    object.preferenceManager = preferenceManager.get();
    object.notificationManager = notificationManager.get();
    object.dbToEntryMapper = dbToEntryMapper.get();
    object.entryToDBMapper = entryToDBMapper.get();
    object.uuidGenerator = uuidGenerator.get();
    object.entryValidator = entryValidator.get();
    // The superclass members are injected last, after all of this class's own fields have been
    // set.
    supertype.injectMembers(object);
  }
}
