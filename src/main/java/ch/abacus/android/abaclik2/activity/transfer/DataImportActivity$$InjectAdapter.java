/*
 * Tells Dagger how to build a DataImportActivity and fill its injected fields. attach looks up two
 * bindings through the linker: the AccountSelectionHelper binding and the members binding of
 * AbaCliKActivity. getDependencies reports both as members-injection dependencies. injectMembers
 * assigns the helper, then hands the object to the superclass binding for the fields declared
 * there. attach has to run before get or injectMembers, since both read the bindings it stores.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DataImportActivity$$InjectAdapter extends Binding<DataImportActivity> {
  private Binding<AccountSelectionHelper> accountSelectionHelper;
  private Binding<AbaCliKActivity> supertype;

  public DataImportActivity$$InjectAdapter() {
    // The first key names the provided type and the second, with the members/ prefix, names
    // members injection; false marks the binding as not a singleton.
    super("ch.abacus.android.abaclik2.activity.transfer.DataImportActivity", "members/ch.abacus.android.abaclik2.activity.transfer.DataImportActivity", false, ch.abacus.android.abaclik2.activity.transfer.DataImportActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    accountSelectionHelper = (Binding<AccountSelectionHelper>) linker.requestBinding("ch.abacus.android.abaclik2.activity.transfer.AccountSelectionHelper", ch.abacus.android.abaclik2.activity.transfer.DataImportActivity.class, ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$$InjectAdapter.class.getClassLoader());
    // Requesting the superclass members binding lets fields declared in AbaCliKActivity be
    // injected into the same object.
    supertype = (Binding<AbaCliKActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity", ch.abacus.android.abaclik2.activity.transfer.DataImportActivity.class, ch.abacus.android.abaclik2.activity.transfer.DataImportActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(accountSelectionHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DataImportActivity get() {
    DataImportActivity result = new DataImportActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DataImportActivity object) {
    object.accountSelectionHelper = accountSelectionHelper.get();
    supertype.injectMembers(object);
  }
}
