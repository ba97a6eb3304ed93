/*
 * Fills the three widget fields of an ApproverSpinnerAdapter.ApproverViewHolder from its row view.
 * The slider id comes from the library's R class, and the clear button and name label come from
 * the app's R class. No click listeners are set here, and unbind only nulls the fields, once.
 */
package ch.abacus.android.abainbox.activities.ess.absence;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class ApproverSpinnerAdapter$ApproverViewHolder_ViewBinding implements Unbinder {
  private ApproverSpinnerAdapter.ApproverViewHolder target;

  public ApproverSpinnerAdapter$ApproverViewHolder_ViewBinding(ApproverSpinnerAdapter.ApproverViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the view is absent or has another type, so the row layout must contain
    // all three ids.
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    target.clearSliderButton = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.clear_button, "field 'clearSliderButton'", IconButton.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.name_label, "field 'nameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ApproverSpinnerAdapter.ApproverViewHolder target = this.target;
    // Guards against a second unbind after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slider = null;
    target.clearSliderButton = null;
    target.nameTextView = null;
  }
}
