/*
 * Connects a DossierViewHolder to its inflated row view. It looks up the slider and the two text
 * views by id, failing if any required view is absent, and installs debounced click listeners that
 * call the holder's onClick and onClickShare. The two clicked views are kept in view7f0a03a3 and
 * view7f0a011a so unbind can remove their listeners. unbind clears the holder's fields and may run
 * only once.
 */
package ch.abacus.android.abainbox.activities.ess.dossier;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class DossierListAdapter$DossierViewHolder_ViewBinding implements Unbinder {
  private DossierListAdapter.DossierViewHolder target;

  private View view7f0a03a3;

  private View view7f0a011a;

  public DossierListAdapter$DossierViewHolder_ViewBinding(final DossierListAdapter.DossierViewHolder target, View source) {
    this.target = target;

    View view;
    // The slider is both a holder field and a click target, so it is found once and used for both.
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onClick'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    view7f0a03a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.nameTextView = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.dossier_document_item_name, "field 'nameTextView'", TextView.class);
    target.sizeTextView = Utils.findRequiredViewAsType(source, ch.abacus.android.abaclik2.R.id.dossier_document_item_size, "field 'sizeTextView'", TextView.class);
    // The share button is only a click target and is not stored on the holder.
    view = Utils.findRequiredView(source, ch.abacus.android.abaclik2.R.id.button_share, "method 'onClickShare'");
    view7f0a011a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
  }

  @Override
  public void unbind() {
    DossierListAdapter.DossierViewHolder target = this.target;
    // A second unbind call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slider = null;
    target.nameTextView = null;
    target.sizeTextView = null;

    view7f0a03a3.setOnClickListener(null);
    view7f0a03a3 = null;
    view7f0a011a.setOnClickListener(null);
    view7f0a011a = null;
  }
}
