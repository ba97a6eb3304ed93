/*
 * Provides the dependency-injection binding that builds an EntryToDBMapper and fills its two
 * injected fields, daoSession and gson. attach must run first, because it resolves the DaoSession
 * and Gson bindings that get and injectMembers later read. get creates the mapper through its
 * no-argument constructor and then runs the same field injection that injectMembers does for an
 * existing instance.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper;

import ch.abacus.android.abaclik2.data.DaoSession;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntryToDBMapper$$InjectAdapter extends Binding<EntryToDBMapper> {
    private Binding<DaoSession> daoSession;
    private Binding<Gson> gson;

    public EntryToDBMapper$$InjectAdapter() {
        // The first key is used for providing instances and the second for member injection; false
        // marks the binding as not a singleton, so each get call builds a new mapper.
        super("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EntryToDBMapper", "members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EntryToDBMapper", false, EntryToDBMapper.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", EntryToDBMapper.class, EntryToDBMapper$$InjectAdapter.class.getClassLoader());
        gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", EntryToDBMapper.class, EntryToDBMapper$$InjectAdapter.class.getClassLoader());
    }

    /**
     * Returns the binding's member dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(daoSession);
        injectMembersBindings.add(gson);
    }

    /**
     * Returns a fully injected instance of this binding's type.
     */
    @Override
    public EntryToDBMapper get() {
        // The mapper is created first and its fields are filled afterwards, so the constructor
        // must not use daoSession or gson.
        EntryToDBMapper result = new EntryToDBMapper();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the fields annotated with {@code @Inject}.
     */
    @Override
    public void injectMembers(EntryToDBMapper object) {
        object.daoSession = daoSession.get();
        object.gson = gson.get();
    }

}
