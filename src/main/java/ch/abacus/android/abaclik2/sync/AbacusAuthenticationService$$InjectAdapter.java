/*
 * Creates and injects AbacusAuthenticationService instances. attach resolves the
 * AbacusAuthenticator binding and the members injector of BaseService. get builds a service with
 * the no-argument constructor and then calls injectMembers. injectMembers sets the authenticator
 * field first and then hands the same object to the BaseService injector, so fields declared in
 * the superclass are filled as well.
 */
package ch.abacus.android.abaclik2.sync;

import ch.abacus.android.lib.service.BaseService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * <p>Injection adapter for {@link AbacusAuthenticationService}.</p>
 */
public final class AbacusAuthenticationService$$InjectAdapter extends Binding<AbacusAuthenticationService> {
  private Binding<AbacusAuthenticator> authenticator;
  private Binding<BaseService> supertype;

  public AbacusAuthenticationService$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.sync.AbacusAuthenticationService", "members/ch.abacus.android.abaclik2.sync.AbacusAuthenticationService", false, AbacusAuthenticationService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    authenticator = (Binding<AbacusAuthenticator>) linker.requestBinding("ch.abacus.android.abaclik2.sync.AbacusAuthenticator", AbacusAuthenticationService.class, AbacusAuthenticationService$$InjectAdapter.class.getClassLoader());
    // The members/ prefix requests BaseService's field injector rather than a provider, because
    // only the inherited fields need values here.
    supertype = (Binding<BaseService>) linker.requestBinding("members/ch.abacus.android.lib.service.BaseService", AbacusAuthenticationService.class, AbacusAuthenticationService$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(authenticator);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AbacusAuthenticationService get() {
    AbacusAuthenticationService result = new AbacusAuthenticationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AbacusAuthenticationService object) {
    object.authenticator = authenticator.get();
    supertype.injectMembers(object);
  }
}
