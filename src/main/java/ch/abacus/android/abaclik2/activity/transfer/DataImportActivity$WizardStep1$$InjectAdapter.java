/*
 * Lets Dagger create and inject the first wizard page fragment. attach looks up the
 * AccountSelectionHelper binding and the members binding of BaseFragment through the linker, and
 * getDependencies reports both. injectMembers sets the fragment's helper field, then hands the
 * object to the BaseFragment binding for the fields declared there. attach has to run before get
 * or injectMembers, because both read the bindings it stores.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.lib.fragment.BaseFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DataImportActivity$WizardStep1$$InjectAdapter extends Binding<DataImportActivity.WizardStep1> {
  private Binding<AccountSelectionHelper> accountSelectionHelper;
  private Binding<BaseFragment> supertype;

  public DataImportActivity$WizardStep1$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep1", "members/ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep1", false, ch.abacus.android.abaclik2.activity.transfer.DataImportActivity.WizardStep1.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    accountSelectionHelper = (Binding<AccountSelectionHelper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountSelectionHelper", ch.abacus.android.abaclik2.activity.transfer.DataImportActivity.WizardStep1.class, ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep1$$InjectAdapter.class.getClassLoader());
    // The superclass members binding is requested so that fields declared in BaseFragment are
    // injected into the same fragment.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/ch.abacus.android.lib.fragment.BaseFragment", ch.abacus.android.abaclik2.activity.transfer.DataImportActivity.WizardStep1.class, ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$WizardStep1$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(accountSelectionHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DataImportActivity.WizardStep1 get() {
    // get builds the fragment with its no-argument constructor, then injects it the same way as an
    // instance created elsewhere.
    DataImportActivity.WizardStep1 result = new DataImportActivity.WizardStep1();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DataImportActivity.WizardStep1 object) {
    object.accountSelectionHelper = accountSelectionHelper.get();
    supertype.injectMembers(object);
  }
}
