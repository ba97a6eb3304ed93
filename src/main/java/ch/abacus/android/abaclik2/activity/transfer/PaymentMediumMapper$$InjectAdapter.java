/*
 * Builds PaymentMediumMapper instances for Dagger's object graph and gives them the enumerator
 * loader and mapper. attach resolves both bindings by type key. getDependencies reports them as
 * members-injection dependencies. get constructs the mapper and fills both fields through
 * injectMembers. The linker must call attach first, because get reads bindings that attach sets.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<PaymentMediumMapper>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the public no-arg constructor
 * <li>Injecting fields annotated {@code @javax.inject.Inject}
 * </ul>
 */
public final class PaymentMediumMapper$$InjectAdapter extends Binding<PaymentMediumMapper> {
    private Binding<EnumeratorLoader> enumeratorLoader;
    private Binding<EnumeratorMapper> enumeratorMapper;

    public PaymentMediumMapper$$InjectAdapter() {
        super("ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMapper", "members/ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMapper", true, PaymentMediumMapper.class);
    }

    @Override
    public void attach(Linker linker) {
        // Both lookups are keyed by fully qualified class name, so renaming or moving these
        // classes changes the keys.
        enumeratorLoader = (Binding<EnumeratorLoader>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.EnumeratorLoader", PaymentMediumMapper.class, PaymentMediumMapper$$InjectAdapter.class.getClassLoader());
        enumeratorMapper = (Binding<EnumeratorMapper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.EnumeratorMapper", PaymentMediumMapper.class, PaymentMediumMapper$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(enumeratorLoader);
        injectMembersBindings.add(enumeratorMapper);
    }

    @Override
    public PaymentMediumMapper get() {
        // Construction uses the no-arg constructor, so both dependencies arrive only through field
        // assignment in injectMembers.
        PaymentMediumMapper result = new PaymentMediumMapper();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaymentMediumMapper object) {
        object.enumeratorLoader = enumeratorLoader.get();
        object.enumeratorMapper = enumeratorMapper.get();
    }

}
