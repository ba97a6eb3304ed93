/*
 * Binds CurrencyGroupViewHolder's label and separator views from the header row and clears them on
 * unbind. The constructor fails if either id is missing or the label is not a TextView. unbind may
 * be called once.
 */
package ch.abacus.android.abaclik2.activity.currency;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class CurrencyListAdapter$CurrencyGroupViewHolder_ViewBinding implements Unbinder {
  private CurrencyListAdapter.CurrencyGroupViewHolder target;

  public CurrencyListAdapter$CurrencyGroupViewHolder_ViewBinding(
      ch.abacus.android.abaclik2.activity.currency.CurrencyListAdapter.CurrencyGroupViewHolder target,
      View source) {
    this.target = target;

    target.groupLabel = Utils.findRequiredViewAsType(source, R.id.groupLabel, "field 'groupLabel'", TextView.class);
    // The separator is bound as a plain View, so any view type is accepted for it.
    target.groupSeparator = Utils.findRequiredView(source, R.id.groupSeparator, "field 'groupSeparator'");
  }

  @Override
  public void unbind() {
    CurrencyListAdapter.CurrencyGroupViewHolder target = this.target;
    // A repeated unbind throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupLabel = null;
    target.groupSeparator = null;
  }
}
