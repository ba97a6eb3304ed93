/*
 * Dagger binding for the ZoneMapper singleton. attach resolves AccountLoader and AccountMapper,
 * and injectMembers assigns them to ZoneMapper's fields. get constructs with the no-argument
 * constructor and injects immediately, so a returned mapper already has both collaborators.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ZoneMapper$$InjectAdapter extends Binding<ZoneMapper>
{
  private Binding<AccountLoader> accountLoader;
  private Binding<AccountMapper> accountMapper;

  public ZoneMapper$$InjectAdapter() {
    // The true flag marks this as a singleton binding, so one ZoneMapper instance is shared.
    super("ch.abacus.android.abaclik2.activity.transfer.ZoneMapper", "members/ch.abacus.android.abaclik2.activity.transfer.ZoneMapper", true, ZoneMapper.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    accountLoader = (Binding<AccountLoader>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountLoader", ZoneMapper.class, ZoneMapper$$InjectAdapter.class.getClassLoader());
    accountMapper = (Binding<AccountMapper>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountMapper", ZoneMapper.class, ZoneMapper$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are declared, matching the field injection below.
    injectMembersBindings.add(accountLoader);
    injectMembersBindings.add(accountMapper);
  }

  @Override
  public ZoneMapper get() {
    ZoneMapper result = new ZoneMapper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ZoneMapper object) {
    object.accountLoader = accountLoader.get();
    object.accountMapper = accountMapper.get();
  }
}
