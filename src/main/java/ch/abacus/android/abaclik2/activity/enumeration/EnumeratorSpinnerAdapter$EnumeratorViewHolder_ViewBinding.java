/*
 * Connects an enumerator spinner row's view holder to the views of its row: the constructor looks
 * up six views by id in the row view and stores them in the holder's fields, and unbind sets the
 * same fields back to null. The holder is its only state, and unbind can succeed only once per
 * binding.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class EnumeratorSpinnerAdapter$EnumeratorViewHolder_ViewBinding implements Unbinder {
  private EnumeratorSpinnerAdapter.EnumeratorViewHolder target;

  public EnumeratorSpinnerAdapter$EnumeratorViewHolder_ViewBinding(
      EnumeratorSpinnerAdapter.EnumeratorViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row lacks that id or the view found is of another class; the
    // quoted field name labels that error.
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", IconView.class);
    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", TextView.class);
    target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
    target.clearButton = Utils.findRequiredViewAsType(source, R.id.clear_button, "field 'clearButton'", IconButton.class);
    target.scanButton = Utils.findRequiredViewAsType(source, R.id.scan_button, "field 'scanButton'", IconButton.class);
  }

  @Override
  public void unbind() {
    EnumeratorSpinnerAdapter.EnumeratorViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any second unbind fail at the null check above.
    this.target = null;

    target.slider = null;
    target.typeIcon = null;
    target.labelText = null;
    target.unitText = null;
    target.clearButton = null;
    target.scanButton = null;
  }
}
