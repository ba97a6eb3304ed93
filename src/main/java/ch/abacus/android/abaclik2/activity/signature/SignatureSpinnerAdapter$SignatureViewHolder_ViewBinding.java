/*
 * Fills the four view fields of a signature row holder by looking each required view up in the
 * row's view, and nulls them again on unbind. Unlike the activity bindings, it has no base binding
 * to delegate to, and unbind may run only once.
 */
package ch.abacus.android.abaclik2.activity.signature;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class SignatureSpinnerAdapter$SignatureViewHolder_ViewBinding implements Unbinder {
  private SignatureSpinnerAdapter.SignatureViewHolder target;

  public SignatureSpinnerAdapter$SignatureViewHolder_ViewBinding(
      SignatureSpinnerAdapter.SignatureViewHolder target, View source) {
    this.target = target;

    // Each lookup throws at bind time if the row layout lacks the id or the view has another type,
    // so a successful binding leaves no field null.
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.signatureIcon = Utils.findRequiredViewAsType(source, R.id.singature_thumbnail_imageview, "field 'signatureIcon'", ImageView.class);
    target.clearButton = Utils.findRequiredViewAsType(source, R.id.clear_button, "field 'clearButton'", IconButton.class);
  }

  @Override
  public void unbind() {
    SignatureSpinnerAdapter.SignatureViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind call throw.
    this.target = null;

    target.slider = null;
    target.nameText = null;
    target.signatureIcon = null;
    target.clearButton = null;
  }
}
