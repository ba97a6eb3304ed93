/*
 * Binds CurrencyViewHolder's code and name TextViews from the currency row and clears them on
 * unbind. The constructor fails if either id is absent or not a TextView. unbind may be called
 * once.
 */
package ch.abacus.android.abaclik2.activity.currency;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class CurrencyListAdapter$CurrencyViewHolder_ViewBinding implements Unbinder {
  private CurrencyListAdapter.CurrencyViewHolder target;

  public CurrencyListAdapter$CurrencyViewHolder_ViewBinding(
      ch.abacus.android.abaclik2.activity.currency.CurrencyListAdapter.CurrencyViewHolder target,
      View source) {
    this.target = target;

    target.codeText = Utils.findRequiredViewAsType(source, R.id.code_text, "field 'codeText'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
  }

  @Override
  public void unbind() {
    CurrencyListAdapter.CurrencyViewHolder target = this.target;
    // A repeated unbind throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeText = null;
    target.nameText = null;
  }
}
