/*
 * Provides dependency injection for the abstract sync handler base class by filling its injected
 * fields and then running the parent class's injector. Dagger's linker first calls attach, which
 * resolves one binding per field plus one for LegacySyncHandler's members. getDependencies then
 * reports these bindings so the graph can be checked. injectMembers copies the provided instances
 * into an existing object. The binding fields stay null until attach has run, so injectMembers
 * must come after it.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.lib.application.BaseApplicationProperties;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter extends Binding<BaseAbaClikSyncHandlerWithoutDependencies> {
  /**
   * Resolved in attach; each one supplies the value for the handler field of the same name.
   */
  private Binding<Context> context;

  private Binding<SupportSQLiteDatabase> db;

  private Binding<DaoSession> daoSession;

  private Binding<FileStore> fileStore;

  private Binding<ItemManager> itemManager;

  private Binding<AbaClikNotificationManager> notificationManager;

  private Binding<AbaCliKAccountManager> abaCliKAccountManager;

  private Binding<RequestBuilder> requestBuilder;

  private Binding<BaseApplicationProperties> applicationProperties;

  private Binding<CommunicationUtil> communicationUtil;

  /**
   * Injector for the members that LegacySyncHandler itself declares, so that injection of the
   * parent class is chained after this class's fields.
   */
  private Binding<LegacySyncHandler> supertype;

  public BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter() {
    // The provide key is null and the binding is not a singleton. It can therefore only inject
    // into an instance created elsewhere, which fits because the target class is abstract.
    super(null, "members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.BaseAbaClikSyncHandlerWithoutDependencies", false, BaseAbaClikSyncHandlerWithoutDependencies.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are the fully qualified type names of the injected fields. The handler class is passed
    // as the requirer so that link errors can name it.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader());
    db = (Binding<SupportSQLiteDatabase>) linker.requestBinding("androidx.sqlite.db.SupportSQLiteDatabase", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader());
    fileStore = (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader());
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader());
    abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader());
    requestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader());
    applicationProperties = (Binding<BaseApplicationProperties>) linker.requestBinding("ch.abacus.android.lib.application.BaseApplicationProperties", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader());
    communicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader());
    // The "members/" prefix asks for the parent's members injector rather than a provider. The
    // trailing flags let that injector have no injected fields of its own.
    supertype = (Binding<LegacySyncHandler>) linker.requestBinding("members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.LegacySyncHandler", BaseAbaClikSyncHandlerWithoutDependencies.class, BaseAbaClikSyncHandlerWithoutDependencies$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eleven bindings go into the members-injection set and none into getBindings, since this
    // adapter never constructs an object.
    injectMembersBindings.add(context);
    injectMembersBindings.add(db);
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(fileStore);
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(abaCliKAccountManager);
    injectMembersBindings.add(requestBuilder);
    injectMembersBindings.add(applicationProperties);
    injectMembersBindings.add(communicationUtil);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally to inject dependencies at run time.
   *
   * @param object   the target object.
   */
  @Override
  public void injectMembers(BaseAbaClikSyncHandlerWithoutDependencies object) {
    // Each get() asks the bound provider for an instance, and it is stored directly into the
    // protected field of the target.
    object.context = context.get();
    object.db = db.get();
    object.daoSession = daoSession.get();
    object.fileStore = fileStore.get();
    object.itemManager = itemManager.get();
    object.notificationManager = notificationManager.get();
    object.abaCliKAccountManager = abaCliKAccountManager.get();
    object.requestBuilder = requestBuilder.get();
    object.applicationProperties = applicationProperties.get();
    object.communicationUtil = communicationUtil.get();
    // Runs last, so the parent's fields are filled after this class's own fields.
    supertype.injectMembers(object);
  }

}
