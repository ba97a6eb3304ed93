package ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler;

import ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2;
import ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper;
import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} for the injected fields and the no-arg constructor
 * of {@link EnumeratorRestSyncHandler}.
 */
public final class EnumeratorRestSyncHandler$$InjectAdapter extends Binding<EnumeratorRestSyncHandler> {
  private Binding<DaoSession> daoSession;
  private Binding<EnumeratorToDBMapper> enumeratorToDBMapper;
  private Binding<RestSyncHandlerV2> supertype;

  public EnumeratorRestSyncHandler$$InjectAdapter() {
    // Arguments are the provide key, the members-injection key, not a singleton (each get builds a
    // new handler), and the class requiring it.
    super("ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorRestSyncHandler", "members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorRestSyncHandler", false, EnumeratorRestSyncHandler.class);
  }

  /**
   * Links bindings. This step acquires the bindings of all dependencies.
   * {@code linker} is the entity that performs the mapping from binding keys to
   * their bindings.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", EnumeratorRestSyncHandler.class, EnumeratorRestSyncHandler$$InjectAdapter.class.getClassLoader());
    enumeratorToDBMapper = (Binding<EnumeratorToDBMapper>) linker.requestBinding("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper", EnumeratorRestSyncHandler.class, EnumeratorRestSyncHandler$$InjectAdapter.class.getClassLoader());
    // Members binding of the superclass, requested so its injected fields are filled too. The last
    // two flags mark it as needing no injections of its own and as a library binding.
    supertype = (Binding<RestSyncHandlerV2>) linker.requestBinding("members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2", EnumeratorRestSyncHandler.class, EnumeratorRestSyncHandler$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding to {@code getBindings} and
   * {@code injectMembersBindings}. Do not invoke this directly; it should be
   * only used by the framework.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go to the members set, since the handler is built with its no-arg constructor and
    // filled by field injection only.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(enumeratorToDBMapper);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a new instance of {@link EnumeratorRestSyncHandler}, injects its fields
   * and returns it.
   */
  @Override
  public EnumeratorRestSyncHandler get() {
    // A fresh instance every call, with fields injected before it is returned.
    EnumeratorRestSyncHandler result = new EnumeratorRestSyncHandler();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@link EnumeratorRestSyncHandler} fields on {@code object}
   * with values from the runtime graph.
   */
  @Override
  public void injectMembers(EnumeratorRestSyncHandler object) {
    object.daoSession = daoSession.get();
    object.enumeratorToDBMapper = enumeratorToDBMapper.get();
    // Runs after this class's own fields, filling the fields declared in RestSyncHandlerV2.
    supertype.injectMembers(object);
  }

}
