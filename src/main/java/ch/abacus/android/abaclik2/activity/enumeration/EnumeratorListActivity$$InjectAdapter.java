/*
 * Dagger binding that creates an EnumeratorListActivity and fills its injected fields. The Linker
 * first calls attach to resolve one binding per injected field, plus one for the ListActivity
 * members. getDependencies then reports those bindings to the graph. get and injectMembers read
 * these fields, so they only work after attach has run.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.EnumeratorHelper;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an object's inject method, which is responsible for
 * the dependency injection of the supertype class members, and subclass members
 * annotated with @Inject.
 */
public final class EnumeratorListActivity$$InjectAdapter extends Binding<EnumeratorListActivity> {
    private Binding<EnumeratorHelper> enumeratorHelper;
    private Binding<PaymentMediumManager> paymentMediumManager;
    private Binding<AbaCliKAccountManager> accountManager;
    private Binding<ListActivity> supertype;

    public EnumeratorListActivity$$InjectAdapter() {
        // The arguments are the key for providing the class, the key for injecting its members, no
        // singleton scope, and the class that needs the binding.
        super("ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity", "members/ch.abacus.android.abaclik2.activity.enumeration.EnumeratorListActivity", false, EnumeratorListActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        enumeratorHelper = (Binding<EnumeratorHelper>)linker.requestBinding("ch.abacus.android.abaclik2.manager.EnumeratorHelper", EnumeratorListActivity.class, EnumeratorListActivity$$InjectAdapter.class.getClassLoader());
        paymentMediumManager = (Binding<PaymentMediumManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.PaymentMediumManager", EnumeratorListActivity.class, EnumeratorListActivity$$InjectAdapter.class.getClassLoader());
        accountManager = (Binding<AbaCliKAccountManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", EnumeratorListActivity.class, EnumeratorListActivity$$InjectAdapter.class.getClassLoader());
        // The "members/" key asks only for ListActivity's field injection, not for a way to
        // construct a ListActivity.
        supertype = (Binding<ListActivity>)linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", EnumeratorListActivity.class, EnumeratorListActivity$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings are members dependencies, because get() calls the no-argument
        // constructor and needs nothing from getBindings.
        injectMembersBindings.add(enumeratorHelper);
        injectMembersBindings.add(paymentMediumManager);
        injectMembersBindings.add(accountManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public EnumeratorListActivity get() {
        EnumeratorListActivity result = new EnumeratorListActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(EnumeratorListActivity object) {
        object.enumeratorHelper = enumeratorHelper.get();
        object.paymentMediumManager = paymentMediumManager.get();
        object.accountManager = accountManager.get();
        // The subclass fields are set first, and then the supertype binding fills the fields that
        // ListActivity declares.
        supertype.injectMembers(object);
    }

}
