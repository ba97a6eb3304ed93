/*
 * Builds PaymentMediumMatcher instances for Dagger's object graph and supplies the
 * field-comparison helper and the enumerator matcher. attach resolves both bindings by type key.
 * getDependencies lists them for members injection. get creates the matcher with its no-arg
 * constructor and then calls injectMembers to assign both fields. Calling get before attach would
 * dereference null binding fields.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<PaymentMediumMatcher>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the public no-arg constructor
 * <li>Injecting fields annotated {@code @javax.inject.Inject}
 * </ul>
 */
public final class PaymentMediumMatcher$$InjectAdapter extends Binding<PaymentMediumMatcher> {
    /**
     * These binding fields stay null until attach runs, and injectMembers reads them.
     */
    private Binding<DataImportHelper> dataImportHelper;
    private Binding<EnumeratorMatcher> enumeratorMatcher;

    public PaymentMediumMatcher$$InjectAdapter() {
        super("ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMatcher", "members/ch.abacus.android.abaclik2.activity.transfer.PaymentMediumMatcher", true, PaymentMediumMatcher.class);
    }

    @Override
    public void attach(Linker linker) {
        // The requester argument, PaymentMediumMatcher.class, identifies which type needs each
        // binding.
        dataImportHelper = (Binding<DataImportHelper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.DataImportHelper", PaymentMediumMatcher.class, PaymentMediumMatcher$$InjectAdapter.class.getClassLoader());
        enumeratorMatcher = (Binding<EnumeratorMatcher>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.EnumeratorMatcher", PaymentMediumMatcher.class, PaymentMediumMatcher$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(dataImportHelper);
        injectMembersBindings.add(enumeratorMatcher);
    }

    @Override
    public PaymentMediumMatcher get() {
        // The true flag in the super constructor keeps one shared matcher, matching its @Singleton
        // annotation.
        PaymentMediumMatcher result = new PaymentMediumMatcher();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaymentMediumMatcher object) {
        object.dataImportHelper = dataImportHelper.get();
        object.enumeratorMatcher = enumeratorMatcher.get();
    }

}
