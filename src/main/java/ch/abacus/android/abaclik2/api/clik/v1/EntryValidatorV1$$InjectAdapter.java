/*
 * Dagger binding that supplies EntryValidatorV1 by calling its no-argument constructor; the true
 * flag registers it as a singleton binding.
 */
package ch.abacus.android.abaclik2.api.clik.v1;

import dagger.internal.Binding;

public final class EntryValidatorV1$$InjectAdapter extends Binding<EntryValidatorV1> {

  public EntryValidatorV1$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.api.clik.v1.EntryValidatorV1", "members/ch.abacus.android.abaclik2.api.clik.v1.EntryValidatorV1", true, EntryValidatorV1.class);
  }


  @Override
  public EntryValidatorV1 get() {
    return new EntryValidatorV1();
  }

}
