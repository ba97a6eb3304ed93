/*
 * A Dagger binding that builds AppConfigUtils and fills its accountManager field. attach resolves
 * the account manager binding, which getDependencies reports as a members-injection dependency.
 * get then creates the object and calls injectMembers. attach must run first, because
 * injectMembers reads the binding that attach stores.
 */
package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AppConfigUtils>} implementation which injects dependencies.
 *
 * @see AppConfigUtils
 */
public final class AppConfigUtils$$InjectAdapter extends Binding<AppConfigUtils> {
  private Binding<AbaCliKAccountManager> accountManager;

  public AppConfigUtils$$InjectAdapter() {
    // The third argument, false, marks the binding as not a singleton, so each get call returns a
    // new AppConfigUtils.
    super("ch.abacus.android.abaclik2.util.AppConfigUtils", "members/ch.abacus.android.abaclik2.util.AppConfigUtils", false, AppConfigUtils.class);
  }

  @Override public void attach(Linker linker) {
    accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", AppConfigUtils.class, AppConfigUtils$$InjectAdapter.class.getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(accountManager);
  }

  @Override public AppConfigUtils get() {
    AppConfigUtils result = new AppConfigUtils();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(AppConfigUtils object) {
    object.accountManager = accountManager.get();
  }

}
