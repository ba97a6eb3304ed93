/*
 * Connects an AccountPropertyListAdapter.AccountPropertyViewHolder to its row: the constructor
 * finds the icon and three text views by id, checks their types and stores them in the holder, and
 * unbind clears them again. No listeners are attached, so unbind only nulls fields.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public class AccountPropertyListAdapter$AccountPropertyViewHolder_ViewBinding implements Unbinder {
  private AccountPropertyListAdapter.AccountPropertyViewHolder target;

  public AccountPropertyListAdapter$AccountPropertyViewHolder_ViewBinding(
      AccountPropertyListAdapter.AccountPropertyViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field when the id is missing or the view has
    // another type.
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", IconView.class);
    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
    target.keyText = Utils.findRequiredViewAsType(source, R.id.key_text, "field 'keyText'", TextView.class);
    target.valueText = Utils.findRequiredViewAsType(source, R.id.value_text, "field 'valueText'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountPropertyListAdapter.AccountPropertyViewHolder target = this.target;
    // unbind may run once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeIcon = null;
    target.labelText = null;
    target.keyText = null;
    target.valueText = null;
  }
}
