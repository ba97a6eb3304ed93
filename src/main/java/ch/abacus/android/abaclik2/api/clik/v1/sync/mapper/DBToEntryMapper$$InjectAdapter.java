/*
 * Supplies DBToEntryMapper instances to the Dagger object graph. attach asks the Linker for the
 * DaoSession and DBToEnumeratorMapper bindings by their keys, and getDependencies reports both as
 * member-injection dependencies. get builds a mapper with the no-argument constructor and fills
 * both fields through injectMembers. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.mapper;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DBToEntryMapper$$InjectAdapter extends Binding<DBToEntryMapper> {
  private Binding<DaoSession> daoSession;
  private Binding<DBToEnumeratorMapper> dbToEnumeratorMapper;

  public DBToEntryMapper$$InjectAdapter() {
    // The first key is the one the mapper is provided under and the second the key for member
    // injection; false means the binding is not a singleton, so each get builds a new mapper.
    super("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper", "members/ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEntryMapper", false, DBToEntryMapper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", DBToEntryMapper.class, DBToEntryMapper$$InjectAdapter.class.getClassLoader());
    dbToEnumeratorMapper = (Binding<DBToEnumeratorMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.DBToEnumeratorMapper", DBToEntryMapper.class, DBToEntryMapper$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Adds the bindings needed for member injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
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
    // Fields are assigned directly, which relies on them being non-private and in the same
    // package; each value is whatever the linked binding provides at that moment.
    object.daoSession = daoSession.get();
    object.dbToEnumeratorMapper = dbToEnumeratorMapper.get();
  }

}
