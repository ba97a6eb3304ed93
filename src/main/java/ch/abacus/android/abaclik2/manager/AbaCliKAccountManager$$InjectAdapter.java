/*
 * Dagger 1 binding that builds and injects AbaCliKAccountManager instances. The linker calls
 * attach first to resolve one binding per constructor argument plus a members binding for
 * BasicAccountManager. getDependencies reports these to the graph, with the eight constructor
 * bindings as provision dependencies and the superclass binding as a member-injection dependency.
 * get then creates the manager from the resolved values and runs member injection on it, so attach
 * must run before get or injectMembers.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.base.BasicAccountManager;
import ch.abacus.android.abaclik2.restriction.RestrictionStore;
import ch.abacus.android.lib.manager.task.TaskManager;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class AbaCliKAccountManager$$InjectAdapter extends Binding<AbaCliKAccountManager> {
  /**
   * Binding fields stay null until attach runs; each holds one constructor argument of
   * AbaCliKAccountManager.
   */
  private Binding<Context> context;

  private Binding<TaskManager> taskManager;

  private Binding<AbaCliKPreferenceManager> preferenceManager;

  private Binding<RestrictionStore> restrictionStore;

  private Binding<DaoSession> daoSession;

  private Binding<SupportSQLiteDatabase> db;

  private Binding<Gson> gson;

  private Binding<EventBus> eventBus;

  /**
   * Members-injection binding for the superclass, used to fill BasicAccountManager's injected
   * fields after construction.
   */
  private Binding<BasicAccountManager> supertype;

  /**
   * Registers the provide key and the members key under the target class name, and passes true as
   * the singleton flag.
   */
  public AbaCliKAccountManager$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", "members/ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", true, AbaCliKAccountManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request is made on behalf of AbaCliKAccountManager and uses this adapter's class loader
    // to find generated adapters.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AbaCliKAccountManager.class, AbaCliKAccountManager$$InjectAdapter.class.getClassLoader());
    taskManager = (Binding<TaskManager>) linker.requestBinding("ch.abacus.android.lib.manager.task.TaskManager", AbaCliKAccountManager.class, AbaCliKAccountManager$$InjectAdapter.class.getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", AbaCliKAccountManager.class, AbaCliKAccountManager$$InjectAdapter.class.getClassLoader());
    restrictionStore = (Binding<RestrictionStore>) linker.requestBinding("ch.abacus.android.abaclik2.restriction.RestrictionStore", AbaCliKAccountManager.class, AbaCliKAccountManager$$InjectAdapter.class.getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", AbaCliKAccountManager.class, AbaCliKAccountManager$$InjectAdapter.class.getClassLoader());
    db = (Binding<SupportSQLiteDatabase>) linker.requestBinding("androidx.sqlite.db.SupportSQLiteDatabase", AbaCliKAccountManager.class, AbaCliKAccountManager$$InjectAdapter.class.getClassLoader());
    gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", AbaCliKAccountManager.class, AbaCliKAccountManager$$InjectAdapter.class.getClassLoader());
    eventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", AbaCliKAccountManager.class, AbaCliKAccountManager$$InjectAdapter.class.getClassLoader());
    // The "members/" key asks for field injection only, not for a way to construct a
    // BasicAccountManager.
    supertype = (Binding<BasicAccountManager>) linker.requestBinding("members/ch.abacus.android.abaclik2.manager.base.BasicAccountManager", AbaCliKAccountManager.class, AbaCliKAccountManager$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The order of these additions does not change the argument order; that is fixed by the
    // constructor call in get.
    getBindings.add(context);
    getBindings.add(taskManager);
    getBindings.add(preferenceManager);
    getBindings.add(restrictionStore);
    getBindings.add(daoSession);
    getBindings.add(db);
    getBindings.add(gson);
    getBindings.add(eventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AbaCliKAccountManager get() {
    // Arguments are passed in the constructor's parameter order, so reordering the fields alone
    // would not change which value goes where.
    AbaCliKAccountManager result = new AbaCliKAccountManager(context.get(), taskManager.get(), preferenceManager.get(), restrictionStore.get(), daoSession.get(), db.get(), gson.get(), eventBus.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AbaCliKAccountManager object) {
    // Only superclass fields are injected, which suggests the subclass declares no injected fields
    // of its own.
    supertype.injectMembers(object);
  }
}
