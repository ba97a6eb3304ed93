/*
 * Dagger 1 binding that creates EnumeratorManager with its no-argument constructor and then fills
 * its injected DaoSession field. attach must run before get or injectMembers, because it resolves
 * the DaoSession binding that those methods read.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EnumeratorManager$$InjectAdapter extends Binding<EnumeratorManager> {
  private Binding<DaoSession> daoSession;

  public EnumeratorManager$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.manager.EnumeratorManager", "members/ch.abacus.android.abaclik2.manager.EnumeratorManager", true, EnumeratorManager.class);
  }

  @Override
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", EnumeratorManager.class, EnumeratorManager$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // DaoSession is listed only as a members binding, because the constructor takes no arguments
    // and the field is set after construction.
    injectMembersBindings.add(daoSession);
  }

  @Override
  public EnumeratorManager get() {
    EnumeratorManager result = new EnumeratorManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EnumeratorManager object) {
    object.daoSession = daoSession.get();
  }

}
