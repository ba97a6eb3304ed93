/*
 * Supplies ApiHelper instances to the injection graph: attach() asks the linker for one binding
 * per constructor dependency, getDependencies() reports those eight bindings, and get() builds a
 * new ApiHelper from their current values. attach() has to run before get(), because the binding
 * fields stay null until then.
 */
package ch.abacus.android.abaclik2.api.clik;

import android.app.Application;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.manager.notification.NotificationManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter required to inject the object.
 */
public final class ApiHelper$$InjectAdapter extends Binding<ApiHelper> {

    /**
     * One binding per ApiHelper constructor parameter, each filled in by attach() and read by
     * get().
     */
    private Binding<Application> application;
    private Binding<DaoSession> daoSession;
    private Binding<ItemActionUtils> itemActionUtils;
    private Binding<ItemManager> itemManager;
    private Binding<AbaCliKAccountManager> accountManager;
    private Binding<AbaCliKPreferenceManager> preferenceManager;
    private Binding<ObjectGraphHolder> objectGraphHolder;
    private Binding<NotificationManager> notificationManager;

    public ApiHelper$$InjectAdapter() {
        // The first key provides ApiHelper itself and the second covers its members; the third
        // argument marks this binding as a singleton, which matches the @Singleton annotation on
        // ApiHelper.
        super("ch.abacus.android.abaclik2.api.clik.ApiHelper", "members/ch.abacus.android.abaclik2.api.clik.ApiHelper", true,
                ApiHelper.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Each dependency is requested by its fully qualified class name as the key, and this
        // adapter's class loader is used to resolve it.
        application = (Binding<Application>) linker.requestBinding("android.app.Application", ApiHelper.class,
                ApiHelper$$InjectAdapter.class.getClassLoader());
        daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", ApiHelper.class,
                ApiHelper$$InjectAdapter.class.getClassLoader());
        itemActionUtils = (Binding<ItemActionUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.ItemActionUtils",
                ApiHelper.class, ApiHelper$$InjectAdapter.class.getClassLoader());
        itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", ApiHelper.class,
                ApiHelper$$InjectAdapter.class.getClassLoader());
        accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager",
                ApiHelper.class, ApiHelper$$InjectAdapter.class.getClassLoader());
        preferenceManager = (Binding<AbaCliKPreferenceManager>) linker.requestBinding(
                "ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", ApiHelper.class, ApiHelper$$InjectAdapter.class.getClassLoader());
        objectGraphHolder = (Binding<ObjectGraphHolder>) linker.requestBinding("ch.abacus.android.lib.injection.ObjectGraphHolder",
                ApiHelper.class, ApiHelper$$InjectAdapter.class.getClassLoader());
        notificationManager = (Binding<NotificationManager>) linker.requestBinding(
                "ch.abacus.android.lib.manager.notification.NotificationManager", ApiHelper.class, ApiHelper$$InjectAdapter.class.getClassLoader());
    }

    /**
     * All eight bindings go into getBindings and none into injectMembersBindings, because
     * ApiHelper receives every dependency through its constructor.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(application);
        getBindings.add(daoSession);
        getBindings.add(itemActionUtils);
        getBindings.add(itemManager);
        getBindings.add(accountManager);
        getBindings.add(preferenceManager);
        getBindings.add(objectGraphHolder);
        getBindings.add(notificationManager);
    }

    /**
     * Arguments are read in the same order as the ApiHelper constructor parameters; swapping two
     * of them would either fail to compile or pass the wrong object.
     */
    @Override public ApiHelper get() {
        return new ApiHelper(application.get(), daoSession.get(), itemActionUtils.get(), itemManager.get(),
                accountManager.get(), preferenceManager.get(), objectGraphHolder.get(), notificationManager.get());
    }
}
