/*
 * Supplies DBToEnumeratorMapper instances to the Dagger object graph with a DaoSession injected
 * into the mapper's field. attach looks up the DaoSession binding through the Linker and must run
 * first, because get and injectMembers read that binding. get creates the mapper with its
 * no-argument constructor and then injects the field.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.mapper;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DBToEnumeratorMapper$$InjectAdapter extends Binding<DBToEnumeratorMapper> {
  private Binding<DaoSession> daoSession;

  public DBToEnumeratorMapper$$InjectAdapter() {
    // The first key is the one the mapper is provided under and the second the member-injection
    // key; false means a new mapper on every get.
    super("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper", "members/ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper", false, DBToEnumeratorMapper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", DBToEnumeratorMapper.class, DBToEnumeratorMapper$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Adds the bindings needed for member injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member injection needs DaoSession, so the set of get bindings stays untouched.
    injectMembersBindings.add(daoSession);
  }

  @Override
  public DBToEnumeratorMapper get() {
    DBToEnumeratorMapper result = new DBToEnumeratorMapper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DBToEnumeratorMapper object) {
    object.daoSession = daoSession.get();
  }

}
