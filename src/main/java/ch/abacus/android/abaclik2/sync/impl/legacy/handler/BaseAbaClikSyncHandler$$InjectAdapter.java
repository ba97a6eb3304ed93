/*
 * Gives Dagger the member injection for BaseAbaClikSyncHandler. attach looks up one binding per
 * injected field, plus one for the LegacySyncHandler members, through the Linker. getDependencies
 * reports every one of them as a members-injection dependency so the graph links them too.
 * injectMembers copies each binding's current value into the handler's protected fields and then
 * runs the supertype's injection. attach has to run before injectMembers, because every binding
 * field stays null until then.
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

public final class BaseAbaClikSyncHandler$$InjectAdapter extends Binding<BaseAbaClikSyncHandler> {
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
  private Binding<LegacySyncHandler> supertype;

  public BaseAbaClikSyncHandler$$InjectAdapter() {
    // The null provide key means this binding can only inject members of an existing instance and
    // never constructs one, which suits an abstract class. The "members/" key is what it is
    // registered under, and false marks it as not a singleton.
    super(null, "members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.BaseAbaClikSyncHandler", false, BaseAbaClikSyncHandler.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified type name. The handler class is passed as the
    // requester, and the adapter's class loader is used to resolve the key.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", BaseAbaClikSyncHandler.class, getClass().getClassLoader());
    db = (Binding<SupportSQLiteDatabase>) linker.requestBinding("androidx.sqlite.db.SupportSQLiteDatabase", BaseAbaClikSyncHandler.class, getClass().getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", BaseAbaClikSyncHandler.class, getClass().getClassLoader());
    fileStore = (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", BaseAbaClikSyncHandler.class, getClass().getClassLoader());
    itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", BaseAbaClikSyncHandler.class, getClass().getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", BaseAbaClikSyncHandler.class, getClass().getClassLoader());
    abaCliKAccountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", BaseAbaClikSyncHandler.class, getClass().getClassLoader());
    requestBuilder = (Binding<RequestBuilder>) linker.requestBinding("ch.abacus.android.abainbox.util.RequestBuilder", BaseAbaClikSyncHandler.class, getClass().getClassLoader());
    applicationProperties = (Binding<BaseApplicationProperties>) linker.requestBinding("ch.abacus.android.lib.application.BaseApplicationProperties", BaseAbaClikSyncHandler.class, getClass().getClassLoader());
    communicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", BaseAbaClikSyncHandler.class, getClass().getClassLoader());
    // The last two flags mark the supertype members binding as allowed to have no injectable
    // fields and as library-provided.
    supertype = (Binding<LegacySyncHandler>) linker.requestBinding("members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.LegacySyncHandler", BaseAbaClikSyncHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eleven bindings count as members-injection dependencies and none as get dependencies,
    // because this adapter only fills fields and never calls a constructor.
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

  @Override
  public void injectMembers(BaseAbaClikSyncHandler object) {
    // Every call to injectMembers reads each binding again, so a binding that is not a singleton
    // can hand out a fresh instance per handler.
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
    // The superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }
}
