/*
 * Builds AbacusAuthenticator instances for the object graph. attach resolves bindings for Context,
 * AccountManager and CommunicationUtil. get constructs the authenticator with the Context and then
 * lets injectMembers assign the two remaining fields. Context is reported in getBindings because
 * the constructor needs it before the object exists, while the other two are reported as member
 * injections.
 */
package ch.abacus.android.abaclik2.sync;

import android.accounts.AccountManager;
import android.content.Context;

import ch.abacus.android.abainbox.util.CommunicationUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * <p>Injection adapter for {@link AbacusAuthenticator}.</p>
 */
public final class AbacusAuthenticator$$InjectAdapter extends Binding<AbacusAuthenticator> {
  private Binding<Context> context;
  private Binding<AccountManager> accountManager;
  private Binding<CommunicationUtil> communicationUtil;

  public AbacusAuthenticator$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.sync.AbacusAuthenticator", "members/ch.abacus.android.abaclik2.sync.AbacusAuthenticator", false, AbacusAuthenticator.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AbacusAuthenticator.class, AbacusAuthenticator$$InjectAdapter.class.getClassLoader());
    accountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager", AbacusAuthenticator.class, AbacusAuthenticator$$InjectAdapter.class.getClassLoader());
    communicationUtil = (Binding<CommunicationUtil>) linker.requestBinding("ch.abacus.android.abainbox.util.CommunicationUtil", AbacusAuthenticator.class, AbacusAuthenticator$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(communicationUtil);
  }

  @Override
  public AbacusAuthenticator get() {
    // Fields are set only after the constructor returns, so m_AndroidAccountManager and
    // m_CommunicationUtil are still null inside the constructor body.
    AbacusAuthenticator result = new AbacusAuthenticator(context.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AbacusAuthenticator object) {
    object.m_AndroidAccountManager = accountManager.get();
    object.m_CommunicationUtil = communicationUtil.get();
  }
}
