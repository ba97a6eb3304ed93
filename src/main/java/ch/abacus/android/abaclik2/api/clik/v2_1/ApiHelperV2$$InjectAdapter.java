/*
 * Fills the @Inject fields of an ApiHelperV2 through Dagger's Binding and Linker API, then hands
 * the same object to the superclass's members binding. attach must run first: it asks the Linker
 * for one binding per field, keyed by the field type's fully qualified name, and keeps them in
 * this adapter's fields. getDependencies then reports all of them as members-injection
 * dependencies. injectMembers copies each binding's instance into the matching field. The adapter
 * offers no provider of its own: the key passed to super is null and only the members key is set.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1;

import ch.abacus.android.abaclik2.api.clik.AccountApiHelper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEnumeratorMapper;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ApiHelperV2$$InjectAdapter extends Binding<ApiHelperV2> {
  /**
   * Each Binding field holds the Linker-resolved source for the ApiHelperV2 field of the same
   * name; all stay null until attach runs, so calling injectMembers before attach throws a
   * NullPointerException.
   */
  private Binding<AbaCliKPreferenceManager> preferenceManager;
  private Binding<AbaCliKAccountManager> accountManager;
  private Binding<Gson> gson;
  private Binding<AbaClikApplicationProperties> applicationProperties;
  private Binding<DaoSession> daoSession;
  private Binding<FileStore> fileStore;
  private Binding<ItemManager> itemManager;
  private Binding<EnumeratorToDBMapper> enumeratorToDBMapper;
  private Binding<DBToEntryMapper> dbToEntryMapper;
  private Binding<DBToEnumeratorMapper> dbToEnumeratorMapper;
  private Binding<AbaClikNotificationManager> notificationManager;
  private Binding<EntryValidatorV2> entryValidator;
  /**
   * Members binding of AccountApiHelper, used to inject the superclass's own fields once this
   * class's fields are set.
   */
  private Binding<AccountApiHelper> supertype;

  /**
   * Registers under the key "members/" plus the class name, with no provide key and not as a
   * singleton, so it can only inject into an ApiHelperV2 that already exists.
   */
  public ApiHelperV2$$InjectAdapter() {
    super(null, "members/ch.abacus.android.abaclik2.api.clik.v2_1.ApiHelperV2", false, ApiHelperV2.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Every request names ApiHelperV2 as the class requiring the dependency and uses this
    // adapter's class loader to resolve the binding by its type's full name.
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", ApiHelperV2.class, getClass().getClassLoader());
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", ApiHelperV2.class, getClass().getClassLoader());
    gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", ApiHelperV2.class, getClass().getClassLoader());
    applicationProperties = (Binding<AbaClikApplicationProperties>) linker.requestBinding("ch.abacus.android.abaclik2.application.AbaClikApplicationProperties", ApiHelperV2.class, getClass().getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ApiHelperV2.class, getClass().getClassLoader());
    fileStore = (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", ApiHelperV2.class, getClass().getClassLoader());
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ApiHelperV2.class, getClass().getClassLoader());
    enumeratorToDBMapper = (Binding<EnumeratorToDBMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper", ApiHelperV2.class, getClass().getClassLoader());
    dbToEntryMapper = (Binding<DBToEntryMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEntryMapper", ApiHelperV2.class, getClass().getClassLoader());
    dbToEnumeratorMapper = (Binding<DBToEnumeratorMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEnumeratorMapper", ApiHelperV2.class, getClass().getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", ApiHelperV2.class, getClass().getClassLoader());
    entryValidator = (Binding<EntryValidatorV2>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v2_1.EntryValidatorV2", ApiHelperV2.class, getClass().getClassLoader());
    // The superclass is requested by its members key rather than a type key, with two extra flags
    // passed to the Linker, so only its field injection is linked here.
    supertype = (Binding<AccountApiHelper>) linker.requestBinding("members/ch.abacus.android.abaclik2.api.clik.AccountApiHelper", ApiHelperV2.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies go into the members-injection set and none into the get set, which fits an
    // adapter that only injects fields.
    injectMembersBindings.add(preferenceManager);
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(gson);
    injectMembersBindings.add(applicationProperties);
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(fileStore);
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(enumeratorToDBMapper);
    injectMembersBindings.add(dbToEntryMapper);
    injectMembersBindings.add(dbToEnumeratorMapper);
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(entryValidator);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ApiHelperV2 object) {
    // These direct field writes need the target fields to be non-private, with this adapter in the
    // same package; making a field private would break these assignments.
    object.preferenceManager = preferenceManager.get();
    object.accountManager = accountManager.get();
    object.gson = gson.get();
    object.applicationProperties = applicationProperties.get();
    object.daoSession = daoSession.get();
    object.fileStore = fileStore.get();
    object.itemManager = itemManager.get();
    object.enumeratorToDBMapper = enumeratorToDBMapper.get();
    object.dbToEntryMapper = dbToEntryMapper.get();
    object.dbToEnumeratorMapper = dbToEnumeratorMapper.get();
    object.notificationManager = notificationManager.get();
    object.entryValidator = entryValidator.get();
    // Superclass injection comes last, so AccountApiHelper's fields are set only after every field
    // declared here.
    supertype.injectMembers(object);
  }
}
