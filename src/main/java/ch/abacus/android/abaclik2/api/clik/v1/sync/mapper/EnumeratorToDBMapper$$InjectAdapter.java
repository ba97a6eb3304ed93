/*
 * Builds EnumeratorToDBMapper objects for the Dagger 1 object graph by field injection. attach
 * resolves one binding per injected field through the Linker, and getDependencies reports them as
 * member-injection dependencies. get creates a mapper with its no-argument constructor and then
 * fills its four fields in injectMembers. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.mapper;

import android.content.Context;

import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.DaoSession;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that creates {@link EnumeratorToDBMapper} instances and injects their fields.
 */
public final class EnumeratorToDBMapper$$InjectAdapter extends Binding<EnumeratorToDBMapper> {

    private Binding<Context> context;

    private Binding<DaoSession> daoSession;

    private Binding<AbaClikApplicationProperties> applicationProperties;

    private Binding<Gson> gson;

    /**
     * The first key lets the graph provide a mapper, and the members/ key lets it inject an
     * existing one; false makes each get() build a new, non-singleton instance.
     */
    public EnumeratorToDBMapper$$InjectAdapter() {
        super("ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EnumeratorToDBMapper", "members/ch.abacus.android.abaclik2.api.clik.v1.sync.mapper.EnumeratorToDBMapper", false, EnumeratorToDBMapper.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name, so the graph needs unqualified bindings of
        // exactly these types; the mapper class is passed as the requester of each binding.
        context = (Binding<Context>) linker.requestBinding("android.content.Context", EnumeratorToDBMapper.class, EnumeratorToDBMapper$$InjectAdapter.class.getClassLoader());
        daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", EnumeratorToDBMapper.class, EnumeratorToDBMapper$$InjectAdapter.class.getClassLoader());
        applicationProperties = (Binding<AbaClikApplicationProperties>) linker.requestBinding("ch.abacus.android.abaclik2.application.AbaClikApplicationProperties", EnumeratorToDBMapper.class, EnumeratorToDBMapper$$InjectAdapter.class.getClassLoader());
        gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", EnumeratorToDBMapper.class, EnumeratorToDBMapper$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> get,
                                Set<Binding<?>> injectMembers) {
        // All four go to injectMembers and none to get, because the mapper is built with its
        // no-argument constructor and receives its dependencies only as fields.
        injectMembers.add(context);
        injectMembers.add(daoSession);
        injectMembers.add(applicationProperties);
        injectMembers.add(gson);
    }

    @Override
    public EnumeratorToDBMapper get() {
        EnumeratorToDBMapper result = new EnumeratorToDBMapper();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(EnumeratorToDBMapper object) {
        // Each value is fetched from its binding on every call, so whether Context, DaoSession,
        // the properties or Gson are shared depends on their own bindings.
        object.context = context.get();
        object.daoSession = daoSession.get();
        object.applicationProperties = applicationProperties.get();
        object.gson = gson.get();
    }

}
