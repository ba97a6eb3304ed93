/*
 * Wires EnumeratorRestSyncHandler into the Dagger object graph. attach asks the linker for the DAO
 * session, the mapper and the member injector of RestSyncHandlerV1. get builds a handler with the
 * no-argument constructor and then calls injectMembers. injectMembers fills the two fields and
 * passes the object to the supertype binding. attach must run before get or injectMembers, since
 * the three bindings stay null until then.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.handler;

import ch.abacus.android.abaclik2.api.clik.v1.sync.base.RestSyncHandlerV1;
import ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EnumeratorRestSyncHandler$$InjectAdapter extends Binding<EnumeratorRestSyncHandler> {
  private Binding<DaoSession> daoSession;
  private Binding<EnumeratorToDBMapper> enumeratorToDBMapper;
  private Binding<RestSyncHandlerV1> supertype;

  public EnumeratorRestSyncHandler$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get call builds a new handler.
    super("ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EnumeratorRestSyncHandler", "members/ch.abacus.android.abaclik2.api.clik.v1.sync.handler.EnumeratorRestSyncHandler", false, EnumeratorRestSyncHandler.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", EnumeratorRestSyncHandler.class, EnumeratorRestSyncHandler$$InjectAdapter.class.getClassLoader());
    enumeratorToDBMapper = (Binding<EnumeratorToDBMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EnumeratorToDBMapper", EnumeratorRestSyncHandler.class, EnumeratorRestSyncHandler$$InjectAdapter.class.getClassLoader());
    // The members/ key asks only for field injection of the superclass, not for a way to construct
    // one.
    supertype = (Binding<RestSyncHandlerV1>) linker.requestBinding("members/ch.abacus.android.abaclik2.api.clik.v1.sync.base.RestSyncHandlerV1", EnumeratorRestSyncHandler.class, EnumeratorRestSyncHandler$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set and none into the get set, because the handler takes
    // nothing through its constructor.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(enumeratorToDBMapper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public EnumeratorRestSyncHandler get() {
    EnumeratorRestSyncHandler result = new EnumeratorRestSyncHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EnumeratorRestSyncHandler object) {
    object.daoSession = daoSession.get();
    object.enumeratorToDBMapper = enumeratorToDBMapper.get();
    // The superclass fields are injected after this class's own two fields.
    supertype.injectMembers(object);
  }

}
