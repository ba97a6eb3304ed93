/*
 * Binds the views of TripDetailsActivity. The constructor looks up the dateFrom and dateTo views,
 * which must exist, and sends their clicks through debouncing listeners to onDateFromClick and
 * onDateToClick. unbind removes those listeners and drops the view and target references before
 * the parent binding clears its own.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

public class TripDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private TripDetailsActivity target;

  private View dateFromView;
  private View dateToView;

  public TripDetailsActivity_ViewBinding(TripDetailsActivity target) {
    // The window's decor view is used as the root in which the views are searched.
    this(target, target.getWindow().getDecorView());
  }

  public TripDetailsActivity_ViewBinding(final TripDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.dateFrom, "method 'onDateFromClick'");
    dateFromView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateFromClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dateTo, "method 'onDateToClick'");
    dateToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateToClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is set to null on the first call, so a second unbind throws instead of clearing
    // twice.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    dateFromView.setOnClickListener(null);
    dateFromView = null;
    dateToView.setOnClickListener(null);
    dateToView = null;

    // The parent binding is cleared last, after this class has released its own views.
    super.unbind();
  }
}
