/*
 * Supplies Dagger with EnumeratorToDBMapper instances by resolving four dependencies (the Android
 * Context, the DaoSession, the application properties and a Gson) and writing them into the
 * mapper's protected fields. The linker must call attach first, because the binding fields stay
 * null until then and injectMembers would fail on them. getDependencies reports those bindings for
 * graph checks, and get builds a mapper and injects it.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper;

import android.content.Context;

import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.DaoSession;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class for Dagger to perform member injection on behalf of the class {@link EnumeratorToDBMapper}.
 * <p>
 * This class is instantiated by Dagger.
 *
 */
public final class EnumeratorToDBMapper$$InjectAdapter extends Binding<EnumeratorToDBMapper> {
    private Binding<Context> context;
    private Binding<DaoSession> daoSession;
    private Binding<AbaClikApplicationProperties> applicationProperties;
    private Binding<Gson> gson;

    /**
     * The false flag marks the binding as non-singleton, so every get call yields a fresh mapper
     * rather than a shared one.
     */
    public EnumeratorToDBMapper$$InjectAdapter() {
        super("ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper", "members/ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper.EnumeratorToDBMapper", false, EnumeratorToDBMapper.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each binding is requested by the fully qualified type name as its key, with the mapper
        // class recorded as the requester.
        context = (Binding<Context>) linker.requestBinding("android.content.Context", EnumeratorToDBMapper.class, EnumeratorToDBMapper$$InjectAdapter.class.getClassLoader());
        daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", EnumeratorToDBMapper.class, EnumeratorToDBMapper$$InjectAdapter.class.getClassLoader());
        applicationProperties = (Binding<AbaClikApplicationProperties>) linker.requestBinding("ch.abacus.android.abaclik2.application.AbaClikApplicationProperties", EnumeratorToDBMapper.class, EnumeratorToDBMapper$$InjectAdapter.class.getClassLoader());
        gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", EnumeratorToDBMapper.class, EnumeratorToDBMapper$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the members-injection set rather than the get set, because they are
        // assigned to fields, not passed to a constructor.
        injectMembersBindings.add(context);
        injectMembersBindings.add(daoSession);
        injectMembersBindings.add(applicationProperties);
        injectMembersBindings.add(gson);
    }

    @Override
    public void injectMembers(EnumeratorToDBMapper object) {
        object.context = context.get();
        object.daoSession = daoSession.get();
        object.applicationProperties = applicationProperties.get();
        object.gson = gson.get();
    }

    @Override
    public EnumeratorToDBMapper get() {
        // The no-argument constructor leaves all four fields null, so injection must follow before
        // the mapper is used.
        EnumeratorToDBMapper result = new EnumeratorToDBMapper();
        injectMembers(result);
        return result;
    }
}
