/*
 * Wires EnumeratorConstraintsRestSyncHandler into Dagger's runtime linker. attach resolves
 * bindings for the handler's three injected fields and for the members of RestSyncHandlerV2.
 * getDependencies reports all four of those bindings as member-injection dependencies. get builds
 * a handler with its no-argument constructor and fills it through injectMembers. attach must run
 * before get or injectMembers, because both read the bindings it stores.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection binding for {@link ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorConstraintsRestSyncHandler}.
 */
public final class EnumeratorConstraintsRestSyncHandler$$InjectAdapter extends Binding<EnumeratorConstraintsRestSyncHandler> {

  /** Injected dependency. */
  private Binding<ch.abacus.android.abaclik2.data.DaoSession> daoSession;

  /** Injected dependency. */
  private Binding<ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper> enumeratorToDBMapper;

  /** Injected dependency. */
  private Binding<ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EntryToDBMapper> entryToDBMapper;

  /** Injected dependency. */
  private Binding<ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2> supertype;

  /**
   * The first key names the provided type and the second its members binding; false marks the
   * binding as not a singleton, so each get call builds a new handler.
   */
  public EnumeratorConstraintsRestSyncHandler$$InjectAdapter() {
    super(
        "ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorConstraintsRestSyncHandler",
        "members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.handler.EnumeratorConstraintsRestSyncHandler",
        false,
        EnumeratorConstraintsRestSyncHandler.class
    );
  }

  @Override
  public void attach(Linker linker) {
    // Each request is keyed by the dependency's class name, names the handler class as the
    // requirer and passes this adapter's class loader for looking up further bindings.
    daoSession = (Binding<ch.abacus.android.abaclik2.data.DaoSession>) linker.requestBinding(
        "ch.abacus.android.abaclik2.data.DaoSession", EnumeratorConstraintsRestSyncHandler.class,
        EnumeratorConstraintsRestSyncHandler$$InjectAdapter.class.getClassLoader()
    );
    enumeratorToDBMapper = (Binding<ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper>) linker.requestBinding(
        "ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper",
        EnumeratorConstraintsRestSyncHandler.class,
        EnumeratorConstraintsRestSyncHandler$$InjectAdapter.class.getClassLoader()
    );
    entryToDBMapper = (Binding<ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EntryToDBMapper>) linker.requestBinding(
        "ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EntryToDBMapper",
        EnumeratorConstraintsRestSyncHandler.class,
        EnumeratorConstraintsRestSyncHandler$$InjectAdapter.class.getClassLoader()
    );
    // The "members/" key asks only for field injection of the superclass's members, not for
    // constructing a RestSyncHandlerV2.
    supertype = (Binding<ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2>) linker.requestBinding(
        "members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.base.RestSyncHandlerV2",
        EnumeratorConstraintsRestSyncHandler.class,
        EnumeratorConstraintsRestSyncHandler$$InjectAdapter.class.getClassLoader(),
        false,
        true
    );
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members set and none into getBindings, because the handler's
    // constructor takes no injected arguments.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(enumeratorToDBMapper);
    injectMembersBindings.add(entryToDBMapper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public EnumeratorConstraintsRestSyncHandler get() {
    EnumeratorConstraintsRestSyncHandler result = new EnumeratorConstraintsRestSyncHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EnumeratorConstraintsRestSyncHandler object) {
    // The handler's own fields are set first, then the superclass binding injects the fields
    // RestSyncHandlerV2 declares on the same object.
    object.daoSession = daoSession.get();
    object.enumeratorToDBMapper = enumeratorToDBMapper.get();
    object.entryToDBMapper = entryToDBMapper.get();
    supertype.injectMembers(object);
  }

}
