/*
 * Looks up the label view of a group header holder when constructed and clears it on unbind(),
 * which throws if called a second time.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

public class APIListAdapter$ItemGroupViewHolder_ViewBinding implements Unbinder {
  private APIListAdapter.ItemGroupViewHolder target;

  public APIListAdapter$ItemGroupViewHolder_ViewBinding(APIListAdapter.ItemGroupViewHolder target,
      View view) {
    this.target = target;

    target.labelText = Utils.findRequiredViewAsType(view, R.id.label_text, "field 'labelText'", TextView.class);
  }

  @Override
  public void unbind() {
    APIListAdapter.ItemGroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field drops the holder's reference to the header view once the binding ends.
    target.labelText = null;
  }
}
