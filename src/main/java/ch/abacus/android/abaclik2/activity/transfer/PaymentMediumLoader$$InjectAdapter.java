/*
 * Builds PaymentMediumLoader instances for Dagger's object graph and supplies its database
 * session, mapper and matcher. attach resolves one binding per injected field. getDependencies
 * lists them for members injection. get constructs the loader and calls injectMembers, which
 * assigns each binding's instance. attach must run before get, or the binding fields are still
 * null.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<PaymentMediumLoader>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the public no-arg constructor
 * <li>Injecting fields annotated {@code @javax.inject.Inject}
 * </ul>
 */
public final class PaymentMediumLoader$$InjectAdapter extends Binding<PaymentMediumLoader> {
    /**
     * The binding fields are filled by attach and read by injectMembers. Nothing is fetched from
     * them before injection.
     */
    private Binding<DaoSession> daoSession;
    private Binding<PaymentMediumMapper> paymentMediumMapper;
    private Binding<PaymentMediumMatcher> paymentMediumMatcher;

    public PaymentMediumLoader$$InjectAdapter() {
        super("ch.abacus.android.abaclik2.activity.transfer.PaymentMediumLoader", "members/ch.abacus.android.abaclik2.activity.transfer.PaymentMediumLoader", true, PaymentMediumLoader.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each lookup uses the dependency's fully qualified class name as its key and names
        // PaymentMediumLoader as the type that requires it.
        daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", PaymentMediumLoader.class, PaymentMediumLoader$$InjectAdapter.class.getClassLoader());
        paymentMediumMapper = (Binding<PaymentMediumMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMapper", PaymentMediumLoader.class, PaymentMediumLoader$$InjectAdapter.class.getClassLoader());
        paymentMediumMatcher = (Binding<PaymentMediumMatcher>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMatcher", PaymentMediumLoader.class, PaymentMediumLoader$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(daoSession);
        injectMembersBindings.add(paymentMediumMapper);
        injectMembersBindings.add(paymentMediumMatcher);
    }

    @Override
    public PaymentMediumLoader get() {
        // The loader is marked singleton through the true flag passed to the super constructor,
        // matching its @Singleton annotation.
        PaymentMediumLoader result = new PaymentMediumLoader();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaymentMediumLoader object) {
        object.daoSession = daoSession.get();
        object.paymentMediumMapper = paymentMediumMapper.get();
        object.paymentMediumMatcher = paymentMediumMatcher.get();
    }

}
