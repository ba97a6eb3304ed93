/*
 * Supplies the dependency-injection binding for DBToEntryMapper. attach asks the linker for the
 * DaoSession and DBToEnumeratorMapper bindings, getDependencies reports them as member-injection
 * dependencies, and get creates a mapper with the no-argument constructor and then fills its two
 * injected fields through injectMembers. attach must run before get or injectMembers, because both
 * read the bindings it stores.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DBToEntryMapper$$InjectAdapter extends Binding<DBToEntryMapper> {
  private Binding<DaoSession> daoSession;
  private Binding<DBToEnumeratorMapper> dbToEnumeratorMapper;

  public DBToEntryMapper$$InjectAdapter() {
    // The keys are the provide key and the members key of DBToEntryMapper. The false flag marks
    // the binding as not a singleton.
    super("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEntryMapper", "members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEntryMapper", false, DBToEntryMapper.class);
  }

  @Override
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", DBToEntryMapper.class, DBToEntryMapper$$InjectAdapter.class.getClassLoader());
    dbToEnumeratorMapper = (Binding<DBToEnumeratorMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.DBToEnumeratorMapper", DBToEntryMapper.class, DBToEntryMapper$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members set because they are field injections, not constructor arguments.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(dbToEnumeratorMapper);
  }

  @Override
  public DBToEntryMapper get() {
    DBToEntryMapper result = new DBToEntryMapper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DBToEntryMapper object) {
    object.daoSession = daoSession.get();
    object.dbToEnumeratorMapper = dbToEnumeratorMapper.get();
  }

}
