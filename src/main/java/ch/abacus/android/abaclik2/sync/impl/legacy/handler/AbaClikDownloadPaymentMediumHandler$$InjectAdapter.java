/*
 * Gives Dagger 1 a way to build and fill AbaClikDownloadPaymentMediumHandler instances. attach
 * looks up bindings for the three injected fields and for the members of
 * BaseAbaClikEnumeratorHandler. get creates a handler with the no-argument constructor and then
 * fills it through injectMembers. attach must have run before get or injectMembers, because both
 * read the binding fields it sets.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abainbox.util.UuidNormalizer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbaClikDownloadPaymentMediumHandler$$InjectAdapter extends Binding<AbaClikDownloadPaymentMediumHandler> {
  private Binding<DaoSession> daoSession;
  private Binding<PaymentMediumManager> paymentMediumManager;
  private Binding<UuidNormalizer> uuidNormalizer;
  private Binding<BaseAbaClikEnumeratorHandler> supertype;

  public AbaClikDownloadPaymentMediumHandler$$InjectAdapter() {
    // The first key, the plain class name, is the provide key and the second, with the "members/"
    // prefix, is the members key. The false argument declares the binding as not a singleton.
    super("ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadPaymentMediumHandler", "members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadPaymentMediumHandler", false, AbaClikDownloadPaymentMediumHandler.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", AbaClikDownloadPaymentMediumHandler.class, getClass().getClassLoader());
    paymentMediumManager = (Binding<PaymentMediumManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.PaymentMediumManager", AbaClikDownloadPaymentMediumHandler.class, getClass().getClassLoader());
    uuidNormalizer = (Binding<UuidNormalizer>) linker.requestBinding("ch.abacus.android.abainbox.util.UuidNormalizer", AbaClikDownloadPaymentMediumHandler.class, getClass().getClassLoader());
    // Requests the superclass's "members/" key, so this binding only fills the superclass fields
    // of an existing object and does not build a new BaseAbaClikEnumeratorHandler.
    supertype = (Binding<BaseAbaClikEnumeratorHandler>) linker.requestBinding("members/ch.abacus.android.abaclik2.sync.impl.legacy.handler.BaseAbaClikEnumeratorHandler", AbaClikDownloadPaymentMediumHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the member-injection set and none into getBindings, since construction
    // itself needs nothing.
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(paymentMediumManager);
    injectMembersBindings.add(uuidNormalizer);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AbaClikDownloadPaymentMediumHandler get() {
    AbaClikDownloadPaymentMediumHandler result = new AbaClikDownloadPaymentMediumHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AbaClikDownloadPaymentMediumHandler object) {
    object.daoSession = daoSession.get();
    object.paymentMediumManager = paymentMediumManager.get();
    object.uuidNormalizer = uuidNormalizer.get();
    // Runs after the subclass fields are set, to fill the fields inherited from
    // BaseAbaClikEnumeratorHandler.
    supertype.injectMembers(object);
  }

}
