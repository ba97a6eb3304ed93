/*
 * Dagger binding that builds a GreenDaoEntitySerializer and fills its daoSession field. attach
 * must run first to resolve the DaoSession binding. getDependencies reports that binding as a
 * members-injection dependency. get constructs the object and then hands it to injectMembers.
 */
package ch.abacus.android.abaclik2.persistence.greendao;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class GreenDaoEntitySerializer$$InjectAdapter extends Binding<GreenDaoEntitySerializer> {
    private Binding<DaoSession> daoSession;

    public GreenDaoEntitySerializer$$InjectAdapter() {
        // Passes the provides key, the members key, false for the singleton flag (so each get()
        // builds a new instance), and the class that requires it.
        super("ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer", "members/ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer", false, GreenDaoEntitySerializer.class);
    }

    @Override
    public void attach(Linker linker) {
        daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", GreenDaoEntitySerializer.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(daoSession);
    }

    @Override
    public GreenDaoEntitySerializer get() {
        GreenDaoEntitySerializer result = new GreenDaoEntitySerializer();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(GreenDaoEntitySerializer object) {
        // Throws NullPointerException if attach has not run, because daoSession is only set there.
        object.daoSession = daoSession.get();
    }

}
