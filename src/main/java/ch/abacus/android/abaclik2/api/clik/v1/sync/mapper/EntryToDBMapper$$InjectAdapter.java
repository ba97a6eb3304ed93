/*
 * Dagger binding that builds an EntryToDBMapper with its no-argument constructor and then writes
 * the DaoSession and Gson values into its fields. The linker must call attach before get or
 * injectMembers, because both dependency bindings stay null until then. getDependencies reports
 * those bindings so the graph can be checked and linked.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.mapper;

import ch.abacus.android.abaclik2.data.DaoSession;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that creates {@link EntryToDBMapper} instances and injects their members.
 */
public final class EntryToDBMapper$$InjectAdapter extends Binding<EntryToDBMapper> {
    public EntryToDBMapper$$InjectAdapter() {
        // The false flag marks the binding as not a singleton, so each get call yields a new
        // mapper.
        super("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper", "members/ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EntryToDBMapper", false, EntryToDBMapper.class);
    }
    private Binding<DaoSession> daoSession;
    private Binding<Gson> gson;
    @Override
    public void attach(Linker linker) {
        daoSession = (Binding<DaoSession>)linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", EntryToDBMapper.class, getClass().getClassLoader());
        gson = (Binding<Gson>)linker.requestBinding("com.google.gson.Gson", EntryToDBMapper.class, getClass().getClassLoader());
    }
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(daoSession);
        injectMembersBindings.add(gson);
    }
    @Override
    public EntryToDBMapper get() {
        EntryToDBMapper result = new EntryToDBMapper();
        injectMembers(result);
        return result;
    }
    @Override
    public void injectMembers(EntryToDBMapper object) {
        // These direct field writes compile only because the target fields are protected and this
        // class sits in the same package as the mapper.
        object.daoSession = daoSession.get();
        object.gson = gson.get();
    }
}
