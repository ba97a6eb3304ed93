/*
 * Connects BarcodePreferencesActivity to its layout. The constructor looks up the two text views
 * and the two sliders by id, stores them in the activity's fields, and attaches debouncing click
 * listeners that call the activity's scan and clear handlers. The views that carry listeners are
 * also kept here so that unbind can detach them. unbind nulls the activity's fields, removes each
 * listener and then releases the base bindings.
 */
package ch.abacus.android.abaclik2.activity.barcode;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class BarcodePreferencesActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private BarcodePreferencesActivity target;

  /**
   * Kept only so unbind can remove their click listeners; the two clear buttons have no field in
   * the activity.
   */
  private View barcodeForPauseSliderView;
  private View barcodeForStopSliderView;
  private View clearBarcodeForPauseView;
  private View clearBarcodeForStopView;

  /**
   * Uses the window's decor view as the search root, so ids are looked up across the whole
   * activity layout.
   */
  public BarcodePreferencesActivity_ViewBinding(BarcodePreferencesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BarcodePreferencesActivity_ViewBinding(final BarcodePreferencesActivity target, View source) {
    super(target, source);

    this.target = target;

    target.barcodeForPause = Utils.findRequiredViewAsType(source, R.id.barcodeForPause, "field 'barcodeForPause'", TextView.class);
    View view;
    // The slider is both a field and a click target, so it is found once, cast to
    // LayerSliderLayout for the field, and then given the listener.
    view = Utils.findRequiredView(source, R.id.barcodeForPauseSlider, "field 'barcodeForPauseSlider' and method 'onClickBarcodeForPause'");
    target.barcodeForPauseSlider = Utils.castView(view, R.id.barcodeForPauseSlider, "field 'barcodeForPauseSlider'", LayerSliderLayout.class);
    barcodeForPauseSliderView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first
    // one, so a quick double tap starts the scanner only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBarcodeForPause();
      }
    });
    target.barcodeForStop = Utils.findRequiredViewAsType(source, R.id.barcodeForStop, "field 'barcodeForStop'", TextView.class);
    view = Utils.findRequiredView(source, R.id.barcodeForStopSlider, "field 'barcodeForStopSlider' and method 'onClickBarcodeForStop'");
    target.barcodeForStopSlider = Utils.castView(view, R.id.barcodeForStopSlider, "field 'barcodeForStopSlider'", LayerSliderLayout.class);
    barcodeForStopSliderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBarcodeForStop();
      }
    });
    // The clear buttons are bound by method only, so they need no cast and no activity field.
    view = Utils.findRequiredView(source, R.id.clearBarcodeForPause, "method 'onClearBarcodeForPause'");
    clearBarcodeForPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearBarcodeForPause();
      }
    });
    view = Utils.findRequiredView(source, R.id.clearBarcodeForStop, "method 'onClearBarcodeForStop'");
    clearBarcodeForStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearBarcodeForStop();
      }
    });
  }

  @Override
  public void unbind() {
    BarcodePreferencesActivity target = this.target;
    // target is nulled first, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barcodeForPause = null;
    target.barcodeForPauseSlider = null;
    target.barcodeForStop = null;
    target.barcodeForStopSlider = null;

    // The anonymous listeners capture the activity, so each is removed before its view reference
    // is dropped.
    barcodeForPauseSliderView.setOnClickListener(null);
    barcodeForPauseSliderView = null;
    barcodeForStopSliderView.setOnClickListener(null);
    barcodeForStopSliderView = null;
    clearBarcodeForPauseView.setOnClickListener(null);
    clearBarcodeForPauseView = null;
    clearBarcodeForStopView.setOnClickListener(null);
    clearBarcodeForStopView = null;

    super.unbind();
  }
}
