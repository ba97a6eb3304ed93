/*
 * Dagger binding that creates DBToEnumeratorMapper instances and fills in their DaoSession field.
 * The linker must call attach first, which looks up the DaoSession binding; get and injectMembers
 * then read from it. get uses the no-argument constructor and then injects the field. The super
 * call passes false, so the binding is not a singleton and each get returns a new mapper.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DBToEnumeratorMapper$$InjectAdapter extends Binding<DBToEnumeratorMapper> {
  private Binding<DaoSession> daoSession;

  public DBToEnumeratorMapper$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEnumeratorMapper", "members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEnumeratorMapper", false, DBToEnumeratorMapper.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Resolves the DaoSession binding by its key. This must run before get or injectMembers,
    // because until then daoSession is null.
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", DBToEnumeratorMapper.class, DBToEnumeratorMapper$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // DaoSession is reported only as a members-injection dependency, because the mapper receives
    // it through a field and not through its constructor.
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
    // Each injection asks the DaoSession binding for its current instance.
    object.daoSession = daoSession.get();
  }
}
