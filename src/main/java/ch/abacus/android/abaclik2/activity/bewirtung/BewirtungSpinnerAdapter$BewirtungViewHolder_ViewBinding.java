/*
 * Binds BewirtungViewHolder's four view fields by id from the row view and clears them again on
 * unbind. The constructor runs when the holder is created. unbind may be called only once per
 * binding.
 */
package ch.abacus.android.abaclik2.activity.bewirtung;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class BewirtungSpinnerAdapter$BewirtungViewHolder_ViewBinding implements Unbinder {
  private BewirtungSpinnerAdapter.BewirtungViewHolder target;

  public BewirtungSpinnerAdapter$BewirtungViewHolder_ViewBinding(
      ch.abacus.android.abaclik2.activity.bewirtung.BewirtungSpinnerAdapter.BewirtungViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the layout or the view is of another
    // type, so the layout must provide all four views.
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", IconView.class);
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.clearButton = Utils.findRequiredViewAsType(source, R.id.clear_button, "field 'clearButton'", IconButton.class);
  }

  @Override
  public void unbind() {
    BewirtungSpinnerAdapter.BewirtungViewHolder target = this.target;
    // A second unbind throws because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeIcon = null;
    target.slider = null;
    target.nameText = null;
    target.clearButton = null;
  }
}
