/*
 * Dagger 1 binding that builds ItemManager through its constructor, passing eleven dependencies
 * that are looked up by key in the object graph. The linker calls attach to resolve each
 * dependency binding. getDependencies then reports them so the graph can check and order them. get
 * asks each binding for its instance and constructs the manager. attach must have run before get,
 * because every field is null until then.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.injection.ObjectGraphHolder;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ItemManager$$InjectAdapter extends Binding<ItemManager> {
  private Binding<Context> context;
  private Binding<Gson> gson;
  private Binding<SupportSQLiteDatabase> db;
  private Binding<DaoSession> daoSession;
  private Binding<FileStore> fileStore;
  private Binding<ItemActionUtils> itemActionUtils;
  private Binding<AbaCliKPreferenceManager> preferenceManager;
  private Binding<AbaCliKAccountManager> accountManager;
  private Binding<AbaClikNotificationManager> notificationManager;
  private Binding<UuidGenerator> uuidGenerator;
  private Binding<ObjectGraphHolder> objectGraphHolder;

  public ItemManager$$InjectAdapter() {
    // The arguments are the provide key, the members key, the singleton flag (here true) and the
    // class the binding is for. Both keys are the fully qualified class name, and the second one
    // carries the members/ prefix.
    super("ch.abacus.android.abaclik2.manager.ItemManager", "members/ch.abacus.android.abaclik2.manager.ItemManager", true, ItemManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names its key as a fully qualified type name. It passes ItemManager.class as
    // the class that requires the binding and passes the adapter's class loader for finding the
    // binding behind that key.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
    gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
    db = (Binding<SupportSQLiteDatabase>) linker.requestBinding("androidx.sqlite.db.SupportSQLiteDatabase", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
    fileStore = (Binding<FileStore>) linker.requestBinding("ch.abacus.android.abaclik2.persistence.FileStore", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
    itemActionUtils = (Binding<ItemActionUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.ItemActionUtils", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
    notificationManager = (Binding<AbaClikNotificationManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
    uuidGenerator = (Binding<UuidGenerator>) linker.requestBinding("ch.abacus.android.abainbox.util.UuidGenerator", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
    objectGraphHolder = (Binding<ObjectGraphHolder>) linker.requestBinding("ch.abacus.android.lib.injection.ObjectGraphHolder", ItemManager.class, ItemManager$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eleven dependencies go into getBindings because they reach ItemManager as constructor
    // arguments. injectMembersBindings is left empty.
    getBindings.add(context);
    getBindings.add(gson);
    getBindings.add(db);
    getBindings.add(daoSession);
    getBindings.add(fileStore);
    getBindings.add(itemActionUtils);
    getBindings.add(preferenceManager);
    getBindings.add(accountManager);
    getBindings.add(notificationManager);
    getBindings.add(uuidGenerator);
    getBindings.add(objectGraphHolder);
  }

  @Override
  public ItemManager get() {
    // The arguments follow the constructor's parameter order, so reordering either side silently
    // swaps same-typed values only if types match and otherwise fails to compile. Each get call
    // returns whatever instance that dependency's own binding supplies. A new ItemManager is built
    // on every call, and reuse of one instance is left to the graph because of the true singleton
    // flag passed to super.
    return new ItemManager(context.get(), gson.get(), db.get(), daoSession.get(), fileStore.get(), itemActionUtils.get(), preferenceManager.get(), accountManager.get(), notificationManager.get(), uuidGenerator.get(), objectGraphHolder.get());
  }

}
