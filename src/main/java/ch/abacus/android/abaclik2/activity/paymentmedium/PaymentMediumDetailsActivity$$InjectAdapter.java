/*
 * Dagger binding for PaymentMediumDetailsActivity. attach asks the linker for the
 * PaymentMediumManager binding and for FormActivity's members binding. getDependencies reports
 * both as member-injection dependencies. injectMembers sets the manager field and then hands the
 * same object to the supertype binding. attach must run before get or injectMembers, because both
 * binding fields start out null.
 */
package ch.abacus.android.abaclik2.activity.paymentmedium;

import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to inject fields and method  parameters for
 * {@link PaymentMediumDetailsActivity}.
 */
public final class PaymentMediumDetailsActivity$$InjectAdapter extends Binding<PaymentMediumDetailsActivity>{
  private Binding<PaymentMediumManager> paymentMediumManager;
  private Binding<FormActivity> supertype;

  public PaymentMediumDetailsActivity$$InjectAdapter() {
    // The first key provides the activity and the second injects its members; false marks the
    // binding as not a singleton.
    super("ch.abacus.android.abaclik2.activity.paymentmedium.PaymentMediumDetailsActivity", "members/ch.abacus.android.abaclik2.activity.paymentmedium.PaymentMediumDetailsActivity", false, PaymentMediumDetailsActivity.class);
  }

  @Override public void attach(Linker linker) {
    paymentMediumManager = (Binding<PaymentMediumManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.PaymentMediumManager", PaymentMediumDetailsActivity.class, PaymentMediumDetailsActivity$$InjectAdapter.class.getClassLoader());
    // The members/ prefix requests the binding that fills FormActivity's injected fields, not one
    // that constructs a FormActivity.
    supertype = (Binding<FormActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.FormActivity", PaymentMediumDetailsActivity.class, PaymentMediumDetailsActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(paymentMediumManager);
    injectMembersBindings.add(supertype);
  }

  @Override public PaymentMediumDetailsActivity get() {
    PaymentMediumDetailsActivity result = new PaymentMediumDetailsActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PaymentMediumDetailsActivity object) {
    object.paymentMediumManager = paymentMediumManager.get();
    // Supertype injection runs on the same instance after the subclass field is set, so inherited
    // fields are filled as well.
    supertype.injectMembers(object);
  }

}
