/*
 * Binds a ZoneViewHolder to its row views. The constructor finds the slider, name text and clear
 * button in the source view and stores them on the holder. It then sends clicks on the slider and
 * on the clear button to the holder's handlers through debouncing listeners. The two clicked views
 * are also kept here, so that unbind can remove their listeners after the holder's fields are
 * cleared.
 */
package ch.abacus.android.abaclik2.activity.zone;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class ZoneSpinnerAdapter$ZoneViewHolder_ViewBinding implements Unbinder {
  private ZoneSpinnerAdapter.ZoneViewHolder target;

  private View sliderClickView;

  private View clearButtonClickView;

  public ZoneSpinnerAdapter$ZoneViewHolder_ViewBinding(final ZoneSpinnerAdapter.ZoneViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.slider, "field 'slider' and method 'onSliderClicked'");
    target.slider = Utils.castView(view, R.id.slider, "field 'slider'", LayerSliderLayout.class);
    // Kept apart from target.slider so unbind can still reach the view after the holder's field is
    // set to null.
    sliderClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSliderClicked(p0);
      }
    });
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    // The clear button is stored as a plain View, so no cast is needed, unlike the slider.
    view = Utils.findRequiredView(source, R.id.clear_button, "field 'clearButton' and method 'onClearClicked'");
    target.clearButton = view;
    clearButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ZoneSpinnerAdapter.ZoneViewHolder target = this.target;
    // The target is set to null before anything else is cleared, so a second call to unbind throws
    // here instead of failing on the null click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slider = null;
    target.nameText = null;
    target.clearButton = null;

    sliderClickView.setOnClickListener(null);
    sliderClickView = null;
    clearButtonClickView.setOnClickListener(null);
    clearButtonClickView = null;
  }
}
