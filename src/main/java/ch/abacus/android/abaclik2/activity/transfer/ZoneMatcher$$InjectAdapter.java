/*
 * Dagger binding for the ZoneMatcher singleton. attach requests the AccountMatcher and
 * DataImportHelper bindings, and getDependencies reports them as field dependencies. get builds
 * the object with the no-argument constructor, and injectMembers then assigns their instances to
 * ZoneMatcher.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ZoneMatcher$$InjectAdapter extends Binding<ZoneMatcher>
{
  private Binding<AccountMatcher> accountMatcher;
  private Binding<DataImportHelper> dataImportHelper;

  public ZoneMatcher$$InjectAdapter() {
    // The true flag registers ZoneMatcher as a singleton binding.
    super("ch.abacus.android.abaclik2.activity.transfer.ZoneMatcher", "members/ch.abacus.android.abaclik2.activity.transfer.ZoneMatcher", true, ZoneMatcher.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    accountMatcher = (Binding<AccountMatcher>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountMatcher", ZoneMatcher.class, ZoneMatcher$$InjectAdapter.class.getClassLoader());
    dataImportHelper = (Binding<DataImportHelper>)linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.DataImportHelper", ZoneMatcher.class, ZoneMatcher$$InjectAdapter.class.getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Declaring the resolved bindings here lets the Linker link them before any injection uses
    // them.
    injectMembersBindings.add(accountMatcher);
    injectMembersBindings.add(dataImportHelper);
  }

  @Override
  public ZoneMatcher get() {
    ZoneMatcher result = new ZoneMatcher();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ZoneMatcher object) {
    object.accountMatcher = accountMatcher.get();
    object.dataImportHelper = dataImportHelper.get();
  }
}
