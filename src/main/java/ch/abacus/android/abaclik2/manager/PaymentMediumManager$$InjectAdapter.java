/*
 * Dagger 1 binding that builds PaymentMediumManager by constructor injection from a Context, the
 * DaoSession and an EnumeratorHelper, each resolved in attach. The constructor writes to the
 * database, so every get call that constructs an instance also runs that work.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import ch.abacus.android.abaclik2.data.DaoSession;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PaymentMediumManager$$InjectAdapter extends Binding<PaymentMediumManager> {
  private Binding<Context> context;
  private Binding<DaoSession> daoSession;
  private Binding<EnumeratorHelper> enumeratorHelper;

  public PaymentMediumManager$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.manager.PaymentMediumManager", "members/ch.abacus.android.abaclik2.manager.PaymentMediumManager", true, PaymentMediumManager.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", PaymentMediumManager.class, PaymentMediumManager$$InjectAdapter.class.getClassLoader());
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", PaymentMediumManager.class, PaymentMediumManager$$InjectAdapter.class.getClassLoader());
    enumeratorHelper = (Binding<EnumeratorHelper>) linker.requestBinding("ch.abacus.android.abaclik2.manager.EnumeratorHelper", PaymentMediumManager.class, PaymentMediumManager$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are constructor arguments, so they belong in getBindings and must be resolved
    // before get runs.
    getBindings.add(context);
    getBindings.add(daoSession);
    getBindings.add(enumeratorHelper);
  }

  @Override
  public PaymentMediumManager get() {
    // The argument order matches the constructor: context, session, helper.
    return new PaymentMediumManager(context.get(), daoSession.get(), enumeratorHelper.get());
  }

}
